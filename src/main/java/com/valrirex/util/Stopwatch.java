package com.valrirex.util;

/**
 *
 * A class that implements a simple stopwatch.
 *
 */
public class Stopwatch {

  /** Stopped state. */
  public static final int STOPPED = 0;
  /** Running state. */
  public static final int RUNNING = 1;
  /** Paused state. */
  public static final int PAUSED = 2;

  /** State of the stopwatch: valid values are STOPPED, RUNNING and PAUSED. */
  protected byte state = STOPPED;
  /** The time at which the stopwatch is started. */
  protected long time0 = 0;
  /** The time at which the stopwatch is stopped or paused. */
  protected long mark = 0;

  /**
   * Clears the stopwatch. State is stopped, and all timings are reset.
   *
   */
  public void clear() {
    state = STOPPED;
    time0 = 0;
    mark = 0;
  }

  /**
   * Starts the stopwatch.
   *
   * @throws IllegalStateException If stopwatch is not stopped.
   */
  public void start() {
    // Only a stopped stopwatch can start, so any earlier timing is discarded and counting restarts
    // from now.
    if (state != STOPPED) {
      throw new IllegalStateException("Stopwatch.start: not stopped");
    }
    time0 = System.currentTimeMillis();
    state = RUNNING;
  }

  /**
   * Pauses the stopwatch.
   *
   * @throws IllegalStateException If stopwatch is not running.
   */
  public void pause() {
    if (state != RUNNING) {
      throw new IllegalStateException("Stopwatch.start: not running");
    }
    mark = System.currentTimeMillis();
    state = PAUSED;
  }

  /**
   * Resumes the stopwatch.
   *
   * @throws IllegalStateException If stopwatch is not paused.
   */
  public void resume() {
    if (state != PAUSED) {
      throw new IllegalStateException("Stopwatch.start: not running");
    }
    // Shifts the start forward by the length of the pause so paused time is not counted: started
    // at 1000, paused at 1500, resumed at 2000 gives time0 1500, and getTime at 2100 returns 600.
    time0 += (System.currentTimeMillis() - mark);
    state = RUNNING;
  }

  /** Stops the stopwatch. */
  public void stop() {
    // Stopping from PAUSED keeps the pause mark, so the result excludes time after the pause;
    // stopping when already stopped keeps the previous result.
    if (state == RUNNING) {
      mark = System.currentTimeMillis();
    }
    state = STOPPED;
  }

  /** Returns the time since the stopwatch was started. */
  public long getTime() {
    switch (state) {
    case STOPPED:
    case PAUSED:
      // After clear() both fields are 0, so this returns 0.
      return mark - time0;
    case RUNNING:
      return System.currentTimeMillis() - time0;
    default:
      System.err.println("Stopwatch: internal error: state="+state);
      return 0;
    }
  }

  /** Returns the current state of the stopwatch. */
  public int getState() { return state; }

}
