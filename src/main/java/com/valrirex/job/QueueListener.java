package com.valrirex.job;

/**
 * A JobQueue sends notifications to QueueListeners whenever its state
 * changes.
 *
 */
public interface QueueListener
{
    /**
     * This method is called upon any change in one of the attributes of
     * a JobQueue.
     */
    public void queueChanged(QueueEvent e);
}
