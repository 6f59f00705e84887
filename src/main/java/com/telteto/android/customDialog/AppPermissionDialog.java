package com.telteto.android.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.telteto.android.R;

/**
 * Dialog whose two image buttons start with no click handlers; callers attach them through the
 * setters below.
 */
public class AppPermissionDialog extends Dialog {
	
    public ImageButton okButton;
    public ImageButton cancelButton;
	public static AppPermissionDialog uniqueInstance;

    public AppPermissionDialog(Context context){
    	super(context);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_permission_dialog);
        // Transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        okButton      = (ImageButton)findViewById(R.id.button_ok);
        cancelButton  = (ImageButton)findViewById(R.id.button_cancle);
    }  
    
    public void setOkButton(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}
    
    public void setCancleButton(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}
}
