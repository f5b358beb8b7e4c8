/*
 * Vector that also carries a name, a state string and an AWT component, each set and read through
 * plain store and get methods.
 */
import java.awt.Component;
import java.util.Vector;

class specVector extends Vector
{
    private String name;
    private String state;
    private Component comp;

    public
    specVector(int initialCapacity, int capacityIncrement)
    {
	// Both capacity arguments go straight to Vector, which grows by capacityIncrement when full,
	// or doubles if it is zero or less.
	super(initialCapacity, capacityIncrement);
    }

    public void storeName(String s)
    {
	name = s;
    }

    public String getName()
    {
	return name;
    }

    public void storeState(String s)
    {
	state = s;
    }

    public String getState()
    {
	return state;
    }
    
    public Component getComponent()
    {
	return comp;
    }

    public void
    storeComponent(Component c)
    {
	comp = c;
    }
}
