/*
 * Holds one value plus the previou and next links DoubleLinked rewires.
 */
package tcl.smart.share.browse;

class Node {

	public Object value;

	public Node previou = null;

	public Node next = null;

	Node(Object obj) {
		value = obj;
	}

}
