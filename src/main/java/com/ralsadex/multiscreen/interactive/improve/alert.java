/*
 * Builds a two-button dialog whose message is a TextView added into the inflated alert layout. It
 * reports the user's choice to the supplied Handler as a message whose what field is trueWhat for
 * the OK button and falseWhat for the cancel button or for cancelling the dialog. The constructor
 * only stores its arguments, and each show() call builds and displays a new dialog.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.nscreen.R;

public class alert {

	    private Context ct;  
	    private String title;  
	    private String content;
	    private Handler hd;
	    /**
	     * what code sent for the positive button.
	     */
	    private int trueWhat;
	    /**
	     * what code sent when the user declines, either with the negative button or by cancelling
	     * the dialog.
	     */
	    private int falseWhat;
	    
	    public alert(Context context, Handler handler, String title,  
	            String content, int trueWhat, int falseWhat) {  
	          
	        ct=context;
	        hd=handler;
	        this.title=title;
	        this.content=content;  
	        this.trueWhat=trueWhat;
	        this.falseWhat=falseWhat;
	    }  
	  
	    public void show()   
	    {  
	        LayoutInflater inflater=LayoutInflater.from(ct);
	        View view=inflater.inflate(R.layout.alert, null);
	        // R.layout.alert must contain this LinearLayout, since the message TextView is added
	        // into it.
	        LinearLayout messageLayout=(LinearLayout)view.findViewById(R.id.id_recordlayout);
	        TextView tv=new TextView(ct);
	        tv.setText(content);
	        messageLayout.addView(tv);
	        AlertDialog.Builder dialog = new AlertDialog.Builder(ct);  
	        dialog.setTitle(title);
	        dialog.setView(view); 
	        dialog.setPositiveButton(R.string.ok,  
	            new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) {  
	                    // obtain sets hd as the target, so the message is queued and handled on
	                    // the handler's own thread.
	                    Message m = Message.obtain(hd, trueWhat);  
	                    hd.sendMessage(m);
	                }  
	            });  
	        dialog.setNegativeButton(R.string.cancal,  
	            new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) {   
	                    Message m = Message.obtain(hd, falseWhat);  
	                    hd.sendMessage(m);  
	                      
	                }  
	            });  
	        // Back or an outside-touch cancel is reported the same way as the negative button.
	        dialog.setOnCancelListener(new  
	          DialogInterface.OnCancelListener(){  
	           
	            @Override  
	            public void onCancel(DialogInterface dialog) {  
	                Message m = Message.obtain(hd, falseWhat);  
	                hd.sendMessage(m);  
	            }  
	        });  
	        dialog.create().show();  
	    }
	}
