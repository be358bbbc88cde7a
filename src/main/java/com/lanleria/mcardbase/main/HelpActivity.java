/*
 * Steps through a series of help images with a single continue button. Each click moves helpStep
 * from 0 through 4, swapping in help1 to help4; the next click closes the screen. When launched
 * with the tutorial extra set to true, closing opens CharSelectionActivity and the back button is
 * ignored.
 */
package com.lanleria.mcardbase.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.game.CharSelectionActivity;

public class HelpActivity extends BaseActivity {

	/**
	 * Intent extra key; true means the screen is shown as the tutorial before character selection.
	 */
	public static final String EXTRA_VALUE_IS_TUTORIAL = "helpistut";
	
	private int helpStep;
	private boolean isTutorial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.help1);
			checkTutorial();
			helpStep = 0;
			initView();
		} catch (Exception ex) {
			handleInitError(ex);
		}
	}
	
	private void checkTutorial() {
		isTutorial = getIntent().getBooleanExtra(EXTRA_VALUE_IS_TUTORIAL, false);
	}

	private void initView() {
		initAllFonts();
		Button btnContinue = (Button)findViewById(R.id.help1BtnContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				continueGame();
			}
		});
	}

	protected void continueGame() {		
		// helpStep counts clicks: the first click at 0 shows help1, and after four clicks it is 4,
		// so the fifth click takes the closing branch.
		if (helpStep == 0) {
			helpStep = 1;
			ImageView mainImage = (ImageView)findViewById(R.id.help1MainImage);
			mainImage.setImageResource(R.drawable.help1);
		} else if (helpStep == 1) {
			helpStep = 2;
			ImageView mainImage = (ImageView)findViewById(R.id.help1MainImage);
			mainImage.setImageResource(R.drawable.help2);
		} else if (helpStep == 2) {
			helpStep = 3;
			ImageView mainImage = (ImageView)findViewById(R.id.help1MainImage);
			mainImage.setImageResource(R.drawable.help3);
		} else if (helpStep == 3) {
			helpStep = 4;
			ImageView mainImage = (ImageView)findViewById(R.id.help1MainImage);
			mainImage.setImageResource(R.drawable.help4);
		} else {
			continueMusic = true;
			// Only the tutorial goes on to character selection; otherwise finishing returns to the
			// previous screen.
			if (isTutorial) {
				Intent i = new Intent(this, CharSelectionActivity.class);
				startActivity(i);
			}
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MusicManager.start(this, 0);
	}
	
	@Override
	public void onBackPressed() {
		// In tutorial mode back does nothing, so the only way out is clicking through all the
		// images.
		if (!isTutorial) {
			super.onBackPressed();
			continueMusic = true;
		}
	}
}
