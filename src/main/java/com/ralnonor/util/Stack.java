package com.ralnonor.util;

import java.util.ArrayList;

/**
 * A null list means empty: it is created on the first push and dropped when pop removes the last
 * element.
 */
public class Stack
{

  // fields...
  private ArrayList stack;

  // public methods...

  /**
   * Equivalent of <code>Stack.add(Object)</code>.
   */
  public void push(Object object)
  {
    getStack().add(object);
  }

  /**
   * Equivalent of <code>Stack.pop()</code> but returns null if empty.
   */
  public Object pop()
  {
    Object value = null;
    // Null is returned both when the stack is empty and when the popped element is itself null.
    if (stack == null || stack.size() <= 0)
    {
      return null;
    }
    else
    {
      value = stack.remove(stack.size()-1);
      if (stack.size() == 0)
      {
        stack = null;
      }
    }
    return value;
  }

  /**
   * Equivalent of <code>Stack.peek()</code> but returns null if empty.
   */
  public Object top()
  {
    if (stack == null || stack.size() <= 0)
    {
      return null;
    }
    else
    {
      return stack.get(stack.size()-1);
    }
  }

  /**
   * Equivalent of <code>Stack.contains(Object)</code>.
   */
  public boolean contains(Object value)
  {
    // Once the stack is non-empty, value must be non-null because equals is called on it.
    if (stack == null || stack.size() <= 0)
    {
      return false;
    }
    else if (value.equals(top()))
    {
      return true;
    }
    else
    {
      return stack.contains(value);
    }
  }

  /**
   * Pops values until the specified value is popped. Returns true if the value
   * was popped and false if it was not.
   */
  public boolean pop(Object value)
  {
    if (stack == null)
    {
      return false;
    }
    else
    {
      int count = stack.size();
      // Tries at most the starting size; if value is absent, every element is popped and the stack
      // ends empty.
      while (count-- > 0)
      {
        if (value.equals(pop()))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the size of the stack.
   */
  public int size()
  {
    if (stack == null)
    {
      return 0;
    }
    else
    {
      return stack.size();
    }
  }

  // private methods...

  private ArrayList getStack()
  {
    if (stack == null)
    {
      stack = new ArrayList();
    }
    return stack;
  }

}
