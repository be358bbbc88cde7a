/*
 * Offers three game lengths. A click sets the matching flag and dismisses the dialog, and the
 * caller reads the flags afterwards. Because the dialog is cancelable, backing out leaves all
 * three flags false.
 */
package com.lanleria.mcardbase.multi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseDialog;

public class MPGameLengthDialog extends BaseDialog implements View.OnClickListener{

	/**
	 * Flags are only ever set to true, never reset, within one dialog instance.
	 */
	private boolean gameShortChoosen;
	private boolean gameMediumChoosen;
	private boolean gameLongChoosen;
	
	public MPGameLengthDialog(Context context) {
		super(context, R.style.MPGameLengthDialogStyle);
	}
	
	public boolean isGameShortChoosen(){
		return gameShortChoosen;
	}
	
	public boolean isGameLongChoosen(){
		return gameLongChoosen;
	}
	
	
	public boolean isGameMediumChoosen(){
		return gameMediumChoosen;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpgamelength_dialog);
        initAllFonts();
        
        Button btn = (Button)findViewById(R.id.mpglButtonShort);
        btn.setText("Quick - Hero Level 7");
        btn.setOnClickListener(this);
        
        btn = (Button)findViewById(R.id.mpglButtonMedium);
        btn.setText("Medium - Hero Level 11");
        btn.setOnClickListener(this);
        
        btn = (Button)findViewById(R.id.mpglButtonLong);
        btn.setText("Long - Hero Level 15");
        btn.setOnClickListener(this);
        
        this.setCancelable(true);
    }

	@Override
	public void onClick(View v) {
		
		// Clicks from any other view id do nothing, and the dialog stays open.
		if(v.getId() == R.id.mpglButtonLong){
			gameLongChoosen = true;
			this.dismiss();
		}
		else if(v.getId() == R.id.mpglButtonMedium){
			gameMediumChoosen = true;
			this.dismiss();
		}
		else if(v.getId() == R.id.mpglButtonShort){
			gameShortChoosen = true;
			this.dismiss();
		}
	}

}
