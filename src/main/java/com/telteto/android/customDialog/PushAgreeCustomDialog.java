package com.telteto.android.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telteto.android.R;
import com.telteto.android.utils.DateFormatUtil;

/**
 * Notice dialog whose OK button dismisses it by default; calling setOkButton replaces that
 * handler, so the replacement must dismiss on its own.
 */
public class PushAgreeCustomDialog extends Dialog implements View.OnClickListener {

    public TextView titleView;
    public TextView bodyView;
    public TextView infoView;
    
    public Button okButton;
    
    public PushAgreeCustomDialog(Context context){
    	super(context);
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.push_agree_custom_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleView = (TextView)findViewById(R.id.pop_title);
        bodyView  = (TextView)findViewById(R.id.pop_message);
        infoView  = (TextView)findViewById(R.id.info_message);
       
        okButton      = (Button)findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
    }  
    
   
    /**
     * Only forwards to DateFormatUtil; the dialog keeps no date of its own.
     */
    public String getCurrentDateFormat() {
		return DateFormatUtil.getCurrentDateFormatOriginal();
	}


	/**
	 * GONE rather than INVISIBLE, so the info line takes no space when hidden.
	 */
	public void setInfoMessageVisibility(boolean visible) {
		if (visible) {
			infoView.setVisibility(View.VISIBLE);
		} else {
			infoView.setVisibility(View.GONE);
		}
	}

	public void setTitlemsg(CharSequence title) {
        titleView.setText(title);
    }
    
	public void setInfomsg(CharSequence infomsg) {
        infoView.setText(infomsg);
    }
    
    public void setBodymsg(CharSequence bodymsg) {
        bodyView.setText(bodymsg);
    }
    
    public void setOkButton(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}


	@Override
	public void onClick(View v) {
		// Only the OK button is registered with this listener, so other views never reach here.
		if(v.equals(okButton)){
			dismiss();
		}
	}

}
