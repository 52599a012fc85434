package com.valrirex.util;

import java.util.HashMap;
import java.util.Map;

public final class ObjectPool 
{
  private Map pool = new HashMap();
  
  /**
  * Put object in the factory pool, or lookup object from pool.
  * The method use the existing objects hashcode() and equal() 
  * properties to determine lookup.
  * This means that the method does not check for identity.
  */
	public Object lookupOrAdd(Object object) 
  {  
    if (object == null) {
      return null;
    }
    Object pooledObject = pool.get(object);
    if (pooledObject != null) {
      return pooledObject;
    } else {
      pool.put(object, object);
      return object;
    }
  }

  /**
  * Remove object from pool.
  */
	public void remove(Object object) 
  {  
    pool.remove(object);
  }

  /**
  * Clear pool
  */
	public void clear() 
  {    
    pool.clear();
  }

  /**
  * Return number of objects in pool.
  */
  public int size()
  {
    return pool.size();
  }
}
