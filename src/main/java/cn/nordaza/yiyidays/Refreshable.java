/*
 * Contract for objects that reload their shown data when refresh is called.
 */
package cn.nordaza.yiyidays;

public interface Refreshable {
	public void refresh();
}
