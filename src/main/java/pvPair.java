/*
 * Pairs a property name with its values in the order stored; getValue returns the latest one, or
 * null if the list is empty.
 */
import java.util.Vector;

class pvPair
{
  private String property;
  private Vector values = new Vector ();
  
  public pvPair (String p, Object o)
  {
    property = p;
    values.addElement(o);
  }

  public void storeValue(Object o)
  {
    values.addElement(o);
  }

  public String getProperty()
  {
    return property;
  }

  /**
   * Returns the internal list itself, so changes to it show in this pair.
   */
  public Vector getVector()
  {
    return values;
  }

  public Object getValue()
  {
    if (values.size() > 0)
      return values.lastElement ();
    return null;
  }

};
