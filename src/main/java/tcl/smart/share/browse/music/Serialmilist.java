/*
 * Wraps a list of milist entries as one Serializable object; the constructor and setter keep the
 * list passed in rather than copying it.
 */
package tcl.smart.share.browse.music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Serialmilist implements Serializable{
	
	private static final long serialVersionUID = 123456L;
	private List<milist> milist = new ArrayList<milist>();
	
	public Serialmilist(List<milist> milist) {
		super();
		this.milist = milist;
}
public List<milist> getMilist() {
	return milist;
}
public void setMilist(List<milist> milist) {
	this.milist = milist;
}

public static long getSerialversionuid() {
	return serialVersionUID;
}

}
