/*
 * Keeps a doubly linked chain of caller-supplied Node objects through a head reference and a
 * Length counter; every add and delete rewires the nodes' previou and next fields and changes
 * Length by one. No tail is stored, so getLast, addLast and deleteLast walk the whole chain from
 * head. Index-based lookup and deletion count from 1, and deleteAll builds on that by deleting
 * index Length until the count reaches zero.
 */
package tcl.smart.share.browse;

public class DoubleLinked {

	private Node head;

	private int Length;

	DoubleLinked() {
		Length = 0;
	}

	/**
	 * Each pass removes the current last node through its 1-based index, and every getNode call
	 * walks from head, so clearing n nodes costs about n*n/2 steps.
	 */
	public void deleteAll() {
		while (Length > 0)
			deleteNode(Length);
		Length = 0;
		head = null;
	}

	public boolean hasNext(Node nd) {
		if (nd != null && nd.next != null)
			return true;
		else
			return false;
	}

	public boolean hasPrev(Node nd) {
		if (nd != null && nd.previou != null)
			return true;
		else
			return false;
	}

	public Node getHead() {
		if (head == null)
			return null;
		else
			return head;
	}

	public Node getPrev(Node nd) {
		return nd.previou;
	}

	public Node getNext(Node nd) {
		return nd.next;
	}

	/**
	 * Counts from 1: node trails nd by one step, so index 1 returns head, index 2 its successor,
	 * and index 0, a negative index or one past the end returns null. Example with nodes A and B:
	 * index 2 sets node to A, then B, and returns B; index 3 finds nd null on the third pass and
	 * returns null.
	 */
	public Node getNode(int index) {
		Node nd = null;
		Node node = null;
		int i;
		if (head != null) {
			nd = head;
			for (i = 0; i < index; i++) {
				if (nd == null)
					return null;
				node = nd;
				if (hasNext(nd))
					nd = nd.next;
				else
					nd = null;
			}
			return node;
		} else {
			return nd;
		}
	}

	/**
	 * Compares str with each value's toString() from head onward and returns the first match, or
	 * null when none matches or the list is empty; a null str or a null value throws.
	 */
	public Node getNode(String str) {
		Node nd = null;
		Node node = null;
		boolean flag = true;
		String str1;
		if (head != null) {

			nd = head;
			str1 = nd.value.toString();
			if (str.equals(str1))
				return nd;

			while (flag == true) {
				if (hasNext(nd)) {
					nd = nd.next;
					str1 = nd.value.toString();
					if (str.equals(str1))
						return nd;
				} else {
					flag = false;
				}
			}
			return node;
		} else {
			return nd;
		}
	}

	public Node getLast() {
		Node node = null;
		Node nd = null;
		boolean flag = true;
		if (head != null) {

			nd = head;
			while (flag == true) {
				if (hasNext(nd)) {
					nd = nd.next;
				} else {
					node = nd;
					flag = false;
				}
			}
			return node;
		} else {
			return null;
		}
	}

	public void addHead(Node nd) {

		if (head == null)
			head = nd;
		else {
			nd.next = head;
			head.previou = nd;
			head = nd;
		}
		Length++;
	}

	/**
	 * Appends after the node found by getLast, or makes it head on an empty list; the added node
	 * should arrive with a null next, since that field is not reset here.
	 */
	public void addLast(Node nd) {
		if (head == null)
			head = nd;
		else {
			Node node = getLast();
			node.next = nd;
			nd.previou = node;
		}
		Length++;
	}

	/**
	 * Links node in just before the node at 1-based index; that index must name an existing node
	 * other than head, because the predecessor's next field is rewritten.
	 */
	public void insertNode(int index, Node node) {
		Node nd = getNode(index);
		Node node1 = nd.previou;
		node1.next = node;
		node.previou = node1;
		node.next = nd;
		nd.previou = node;
		Length++;
	}

	public Node deleteHead() {
		Node nd = getHead();
		if (hasNext(nd)) {
			head = nd.next;
			head.previou = null;
		} else {
			head = null;
		}
		Length--;
		return nd;
	}

	public Node deleteLast() {
		Node nd = getLast();
		Node node = nd.previou;
		if (node == null) {
			head = null;
		} else {
			node.next = null;
		}

		Length--;
		return nd;
	}

	/**
	 * Finds the node by 1-based index, then unlinks it in one of four cases: only node (list
	 * emptied), head (successor becomes head), last (predecessor's next cleared) or middle
	 * (neighbours joined). The removed node keeps its own links.
	 */
	public Node deleteNode(int index) {
		Node node = getNode(index);
		Node nd = node.previou;
		Node nd1 = node.next;
		if (nd == null && nd1 != null) {
			head = nd1;
			head.previou = null;
		}
		if (nd != null && nd1 == null) {
			nd.next = null;
		}
		if (nd == null && nd1 == null) {
			head = null;
		}
		if (nd != null && nd1 != null) {
			nd.next = nd1;
			nd1.previou = nd;
		}
		Length--;
		return node;
	}

	/**
	 * Same unlinking as the index form but without the lookup, so node must belong to this list,
	 * since head and Length are updated as if it did.
	 */
	public Node deleteNode(Node node) {

		Node nd = node.previou;
		Node nd1 = node.next;
		if (nd == null && nd1 != null) {
			head = nd1;
			head.previou = null;
		}
		if (nd != null && nd1 == null) {
			nd.next = null;
		}
		if (nd == null && nd1 == null) {
			head = null;
		}
		if (nd != null && nd1 != null) {
			nd.next = nd1;
			nd1.previou = nd;
		}
		Length--;
		return node;
	}

	public int getNodeNum() {
		return Length;

	}

}
