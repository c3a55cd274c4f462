/*
 * Holds one feature vector with an enabled flag and a declared size, which is never checked
 * against values.length.
 */
package dev.lone.wraith.main;

public class DataPoint implements Cloneable
{
	private boolean enabled;
	private int size;
	private double[] values;
	
	public DataPoint(boolean enabled, int size, double[] values) {
		this.enabled = enabled;
		this.size = size;
		this.values = values;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public int getSize() {
		return size;
	}
	
	public double[] getValues() {
		return values;
	}
	
	public void setValues(double[] values) {
		this.values = values;
	}
	
	public void setValue(int i, double value)
	{
		this.values[i] = value;
	}
	
	/**
	 * The copy is shallow: it shares the values array until setValues replaces it, so setValue on
	 * either object changes both.
	 */
	public DataPoint copy()
	{
		try {
			return (DataPoint) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public Object clone() {
		return copy();
	}
}
