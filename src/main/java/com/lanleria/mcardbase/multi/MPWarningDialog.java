/*
 * Shows the multiplayer warning layout with custom fonts; the Continue button and the back key
 * both simply dismiss it.
 */
package com.lanleria.mcardbase.multi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseDialog;

public class MPWarningDialog extends BaseDialog {

	public MPWarningDialog(Context context) {
		super(context, R.style.MPWarningDialogStyle);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mpwarning_dialog);

	    //set fonts
	    this.initAllFonts();
	    
	    final Button continueButton = (Button) findViewById(R.id.mpwdButtonContinue);
	    continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	continueGame();
            }
        });

	    // Lets the back key or an outside touch dismiss the dialog, just as Continue does.
	    this.setCancelable(true);
	}

	private void continueGame() {
		this.dismiss();
	}
}
