/*
 * Lets the user choose how many copies of each available card go into a deck of at least 60 cards,
 * starting either blank or from a saved deck named by an intent extra. onCreate loads settings if
 * needed, then the deck to edit, then builds a working UserDeck that holds every available card
 * and copies the saved quantities onto it. A horizontal list adapter shares that card list, so
 * each quantity change is followed by updateQuantities and invalidateViews to refresh the labels
 * and rows. currentCard is the selected card that add, remove and the zoom image act on; saving
 * checks the name and size, writes through StorageHelper and finishes.
 */
package com.lanleria.mcardbase.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseActivity;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.common.MusicManager;
import com.lanleria.mcardbase.common.StorageHelper;
import com.lanleria.mcardbase.controls.HorizontalListView;
import com.lanleria.mcardbase.controls.OkCancelDialog;
import com.lanleria.mcardbase.domain.GameSettings;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.domain.deck.UserDeckCard;
import com.lanleria.mcardbase.engine.CardsHelper;

import java.util.ArrayList;
import java.util.Date;

public class DeckBuilderCardsActivity extends BaseActivity {

	// ------------------------------------------------------------------------
	// CONSTANTS
	// ------------------------------------------------------------------------ 

	public static final String EXTRA_EDIT_FILENAME = "dbc_filename";
	
	// ------------------------------------------------------------------------
	// FIELDS
	// ------------------------------------------------------------------------ 
	
	private UserDeck editUserDeck;
	/**
	 * Working copy with one entry per available card; the list adapter is built over the same card
	 * list, so edits here show in the rows after a redraw.
	 */
	private UserDeck userDeck;
	/**
	 * Card selected in the list; while it is null, add and remove do nothing and the labels show
	 * 0.
	 */
	private UserDeckCard currentCard;
	
	/**
	 * False while the name box still holds the generated default name, so the first touch clears
	 * it; true once touched or when a name was loaded.
	 */
	private boolean deckNameTapped;
	
	/**
	 * True when a saved deck was loaded for editing; saving then keeps the old file name and
	 * leaves the user deck stored in settings unchanged.
	 */
	private boolean editMode;
	
	// ------------------------------------------------------------------------
	// EVENTS
	// ------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    try{
	    	setContentView(R.layout.deckbuildercards);

	    	if (MCContext.settings==null)
	    		MCContext.settings = GameSettings.load(this);
	    	
	    	// Order matters: loadExtras fills editUserDeck, which loadUserDeck reads, and both
	    	// need the layout already set so that their findViewById calls succeed.
	    	loadExtras();
	    	loadUserDeck();
	    	initView();
		}catch (Exception ex){
			handleInitError(ex);
		}
	}

	@Override
	protected void onResume() {		
		super.onResume();
		MusicManager.start(this, 0);
	}
	
	// ------------------------------------------------------------------------
	// INITIALIZER
	// ------------------------------------------------------------------------ 
	
	private void loadExtras() {
		try{
			// loads deck to be edited
			if (this.getIntent().getExtras()!=null && this.getIntent().getExtras().containsKey(EXTRA_EDIT_FILENAME)){
				String editFileName = this.getIntent().getExtras().getString(EXTRA_EDIT_FILENAME);
				if (editFileName!=null){
					// On an exception the error is reported and editUserDeck stays null, so the
					// screen falls back to a new deck.
					editUserDeck = StorageHelper.LoadUserDeck(this, editFileName);
				}
			}
		}catch (Exception ex){
			logAndMessageError("Cards", ex, "Error loading the deck. Please try again.");
		}
	}
	
	private void loadUserDeck(){
		
		try{
			// creates the user deck
			userDeck = new UserDeck();
			
			// retrieve all available cards
			ArrayList<Integer> availableCards = CardsHelper.getAllAvailableCards();
			// Every available card gets an entry starting at quantity 0, with its default and max
			// quantities taken from CardsHelper.
			for (int c : availableCards){
				UserDeckCard card = new UserDeckCard();
				card.setCardIndex(c);
				card.setCardQuantity(0);
				card.setCardDefaultQuantity(CardsHelper.getCardDefaultQuantity(c));
				card.setCardMaxQuantity(CardsHelper.getCardMaxQuantity(c));
				
				// Indices below 500 map to drawables named card<index> and card<index>_zoom; other
				// cards keep no image id and are drawn as CardsHelper bitmaps. getIdentifier
				// returns 0 when no such drawable exists, which the adapter checks.
				if (c<500){
					card.setCardImageId(getResources().getIdentifier("card"+c, "drawable", MCContext.packageName));
					card.setCardZoomImageId(getResources().getIdentifier("card"+c + "_zoom", "drawable", MCContext.packageName));
				}
				
				userDeck.getCards().add(card);				
			}
			
			// set deck quantities
			if (editUserDeck!=null && editUserDeck.getCards()!=null){
				editMode = true;				
				// Copying the file name and creation date means a later save overwrites the same
				// file instead of creating a new one.
				userDeck.setFileName(editUserDeck.getFileName());
				userDeck.setName(editUserDeck.getName());
				userDeck.setCreationDate(editUserDeck.getCreationDate());
				
				// sets the deck name
				EditText txtName = (EditText)findViewById(R.id.dbcardsTxtName);
				// Set before loadDefaultDeckName runs, so a loaded name is kept and treated as
				// already tapped.
				txtName.setText(editUserDeck.getName());
				
				// sets the quantities
				for (UserDeckCard editCard : editUserDeck.getCards()){
					// Matches by card index and stops at the first hit; saved cards with no
					// matching available card are dropped.
					for (UserDeckCard card : userDeck.getCards()){
						if (editCard.getCardIndex()==card.getCardIndex()){
							card.setCardQuantity(editCard.getCardQuantity());
							
							// Clamps the quantity to 0..max, e.g. a saved quantity of 5 for a card
							// whose max is 4 becomes 4.
							if (card.getCardQuantity()<0) card.setCardQuantity(0);;
							if (card.getCardQuantity()>card.getCardMaxQuantity()) card.setCardQuantity(card.getCardMaxQuantity());;								
							
							break;
							
						}
					}					
				}
			}
							
			// loads the cards
			loadDefaultDeckName();
			DeckCardsArrayAdapter adapter = new DeckCardsArrayAdapter(this, userDeck);
			HorizontalListView lst = (HorizontalListView)findViewById(R.id.dbcardsDataList);
			lst.setAdapter(adapter);
			
			lst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					highlightCurrentCard(view);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {				}
			});
			
			// selects first card
			if (userDeck.getCards().size()>0){
				// getChildAt(0) may be null if no rows are laid out yet; highlightCurrentCard
				// accepts null, and cardClicked makes the first card current so the adapter
				// highlights it on redraw.
				this.highlightCurrentCard(lst.getChildAt(0));				
				this.cardClicked(userDeck.getCards().get(0));
			}	
						
			// set quantity labels
			updateQuantities();
			
		}catch (Exception ex){
			logAndMessageError("Cards", ex, "Error loading the deck. Please try again.");
		}
	}
	
	/** Highlights current card for horizontal listview */
	protected void highlightCurrentCard(View view) {
		try{
			
			// restores all rows default color
			HorizontalListView lst = (HorizontalListView)findViewById(R.id.dbcardsDataList);
			// Only the rows that currently exist as views are cleared; rows created later get
			// their color in getView.
			for (int i=0; i<lst.getChildCount(); i++){				
				lst.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			
			// highlights current row
			if (view!=null)
				view.setBackgroundColor(Color.YELLOW);
		} catch (Exception ex){ }
	}
	
	private void loadDefaultDeckName(){		
		try{
			EditText txtName = (EditText)findViewById(R.id.dbcardsTxtName);
			
			if (txtName.getText()==null || txtName.getText().toString().trim().length()==0){
				// Builds a name such as Deck <date> <time> using the device's locale date and time
				// formats.
				txtName.setText("Deck " + DateFormat.getDateFormat(this).format(new Date()) + " " + DateFormat.getTimeFormat(this).format(new Date()));
				deckNameTapped = false;
			}else{
				deckNameTapped = true;
			}
		}catch (Exception ex){
			logAndMessageError("Cards", ex, "An error has occurred. Cannot load default deck name.");
		}
	}
	
	/** Loads current card zoom */
	private void loadCurrentCard() {		
		 try {
			 ImageView imgZoomCard = (ImageView)findViewById(R.id.dbcardsCardImage);																					 			
			 
			 try{
				 if (currentCard!=null){ 
					 // Same split as the list: indices below 500 use the preloaded zoom drawable,
					 // others a CardsHelper bitmap built with the zoom flag true.
					 if (currentCard.getCardIndex()<500)
						 imgZoomCard.setImageResource(currentCard.getCardZoomImageId());
					 else
						 imgZoomCard.setImageBitmap(CardsHelper.getUpdateCardBitmap(this, currentCard.getCardIndex(), true));
					 
					 imgZoomCard.setVisibility(View.VISIBLE);
				 }
				 else
					 imgZoomCard.setVisibility(View.GONE);
				
             } catch (Exception e) {
            	 // If the image cannot be set, the zoom view is cleared and hidden instead of
            	 // failing the whole selection; the labels still update below.
            	 imgZoomCard.setImageBitmap(null);
            	 imgZoomCard.setVisibility(View.GONE);
             } 
			 
			 // set quantity labels
			 updateQuantities();
			 
		 } catch (Exception ex) {
			 logAndMessageError("Cards", ex, "An error has occurred. Please try again");
		 } catch (Throwable ex) {
			Log.e("Cards", "Error loading current card.", ex);
			Toast.makeText(this, "An error has occurred. Please try again.", Toast.LENGTH_LONG).show();
		}
	}
	
	private void updateQuantities(){
		try{
			TextView txtCurrentQty = (TextView)findViewById(R.id.dbcardsTxtCardQuantity);
			TextView txtMaxQty = (TextView)findViewById(R.id.dbcardsTxtCardMaxQuantity);
			TextView txtTotalCount = (TextView)findViewById(R.id.dbcardsTxtDeckSize);
			
			if (currentCard!=null){
				txtCurrentQty.setText(String.valueOf(currentCard.getCardQuantity()));
				txtMaxQty.setText(String.valueOf(currentCard.getCardMaxQuantity()));
			}else{
				txtCurrentQty.setText("0");
				txtMaxQty.setText("0");
			}
			
			int totalCount = getTotalQuantity();				
			txtTotalCount.setText(String.valueOf(totalCount));
			// Totals under 60 show in red, matching the minimum checkData enforces on save; e.g.
			// 59 is red and 60 is white.
			if (totalCount<60){
				txtTotalCount.setTextColor(Color.RED);
			}else{
				txtTotalCount.setTextColor(Color.WHITE);
			}
		}catch (Exception ex){
			logAndMessageError("Cards", ex, "An error has occurred. Please try again");
		}		
	}

	/**
	 * Sums the quantities of every card, zeros included; e.g. three cards at 4, 2 and 0 give 6.
	 */
	private int getTotalQuantity(){
		int totalCount = 0;
		for (UserDeckCard aCard : userDeck.getCards()){
			totalCount += aCard.getCardQuantity();
		}
		return totalCount;
	}
	
	// ------------------------------------------------------------------------
	// VIEW
	// ------------------------------------------------------------------------ 
	
	private void initView(){
		initAllFonts();
		
		// save button
		View saveButton = findViewById(R.id.dbcardsBtnSave);		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUserDeck();				
			}
		});
		
		// reset button
		View resetButtom = findViewById(R.id.dbcardsBtnReset);
		resetButtom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetUserDeck();				
			}
		});
		
		// fill button
		View fillButtom = findViewById(R.id.dbcardsBtnFill);
		fillButtom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fillUserDeck();				
			}
		});
		
		// add button
		View addButton = findViewById(R.id.dbcardsBtnAdd);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addQuantity(+1);				
			}
		});
		
		// remove button
		View removeButton = findViewById(R.id.dbcardsBtnRemove);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addQuantity(-1);				
			}
		});
		
		// deck title
		EditText txtName = (EditText)findViewById(R.id.dbcardsTxtName);
		txtName.setOnTouchListener(new View.OnTouchListener() {
			@Override	
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first touch clears the text; returning false lets the EditText still
				// handle the touch itself.
				if (!deckNameTapped){
					deckNameTapped =true;
					((EditText)v).setText("");
				}
				return false;
			}
		});
	}
	
	// ------------------------------------------------------------------------
	// ACTIONS
	// ------------------------------------------------------------------------ 
	
	/* Handles clicks on a card on the list */
	protected void cardClicked(UserDeckCard card) {
		// Sets the selection before redrawing, because getView picks the highlighted row by
		// comparing each card's index with currentCard.
		currentCard = card;
		loadCurrentCard();
		
		// forces lst update (to update current card highlight)
		try{
			HorizontalListView lst = (HorizontalListView)findViewById(R.id.dbcardsDataList);
			lst.invalidateViews();
		}catch (Exception ex){ }
	}

	/*Adds quantity to current card*/
	public void addQuantity(int quantity) {
		// Only the sign of quantity is used, and each call changes the count by at most 1, e.g.
		// addQuantity(+3) still adds one; the count stays between 0 and the card's max.
		if (currentCard!= null){
			
			// removes 1 card
			if (quantity<0){
				if (currentCard.getCardQuantity()>0)
					currentCard.setCardQuantity(currentCard.getCardQuantity()-1);				
			}
			// adds 1 card
			else if (quantity>0){
				if (currentCard.getCardQuantity()<currentCard.getCardMaxQuantity())
					currentCard.setCardQuantity(currentCard.getCardQuantity()+1);
			}
			
			// update quantities
			updateQuantities();
			
			// forces lst update
			try{
				HorizontalListView lst = (HorizontalListView)findViewById(R.id.dbcardsDataList);
				lst.invalidateViews();
			}catch (Exception ex){ }
		}
	}
	
	/* Saves deck to storage */
	public void saveUserDeck() {
		
		try{
			if (checkData()){
				// New decks get a file name and creation date on their first save; edited decks
				// keep both, so the save overwrites their file.
				TextView textView = (TextView)findViewById(R.id.dbcardsTxtName);
				
				// filename
				if (userDeck.getFileName()==null || userDeck.getFileName().length()==0)
					userDeck.setFileName(StorageHelper.BuildFileName(userDeck));
				
				// creation date
				if (userDeck.getCreationDate()==null){							
					userDeck.setCreationDate(new Date());
				}
				
				userDeck.setName(textView.getText().toString());
				// Stores the current total with the deck; checkData has already ensured it is at
				// least 60.
				userDeck.setCardsQuantity(getTotalQuantity());
					
				StorageHelper.SaveUserDeck(this, userDeck);
				
				// update settings with userdeck
				if (!editMode){
					// Only for a newly created deck, its file name is recorded in settings and
					// persisted; onCreate loaded the settings if they were null.
					MCContext.settings.userDeckFileName = userDeck.getFileName();
					MCContext.settings.saveUserDeck(this);
				}
					
				continueMusic = true;
				this.finish();
			}
		}catch (Exception ex){
			logAndMessageError("Cards", ex, "An error has occurred saving the deck.");
		}
	}
	
	private boolean checkData(){
		TextView textView = (TextView)findViewById(R.id.dbcardsTxtName);

		// Blank or whitespace-only names are rejected before the size check, so at most one toast
		// shows per attempt.
		if (textView.getText()==null || textView.getText().toString().trim().length()==0){			
			Toast.makeText(this, "Insert a name for your deck.", Toast.LENGTH_LONG).show();
			return false;
		}
		if (getTotalQuantity()<60){
			Toast.makeText(this, "Your deck must have at least 60 cards.", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/* Restores quantities to default */
	public void resetUserDeck() {
		try{
			// A deck with no cards is reset at once; otherwise the user confirms first.
			if (getTotalQuantity()>0){
				
				// Cleared before each show because the field outlives the dialog; cancelling sets
				// it, and Android calls the cancel listener before the dismiss listener, so
				// onDismiss sees the right value.
				dialogCancelled = false;
				OkCancelDialog dialog = new OkCancelDialog(this, "Reset to default quantities?" + "\n" + "This opearation cannot be undone.", false);
				dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {				
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!dialogCancelled){
							doResetUserDeck();
						}					
					}
				});
				dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogCancelled=true;
					}
				});					
				dialog.show();
			}else{
				doResetUserDeck();
			}				
		}catch (Exception ex){
			logAndMessageError("Cards", ex, "An error has occurred saving the deck.");
		}
	}
	
	private boolean dialogCancelled = false;
	protected void doResetUserDeck() {
		try{
			for (UserDeckCard aCard : userDeck.getCards()){
				// Restores each card's default quantity from CardsHelper; the result may add up to
				// fewer than 60.
				aCard.setCardQuantity(aCard.getCardDefaultQuantity());
			}
		
			// update quantities
			updateQuantities();
		}catch (Exception ex){
			logAndMessageError("Cards", ex, "An error has occurred. Please try again.");
		}
		
		// forces lst update
		try{
			HorizontalListView lst = (HorizontalListView)findViewById(R.id.dbcardsDataList);
			lst.invalidateViews();
		}catch (Exception ex){ }
	}
	
	/* Auto-fills the deck with cards */
	public void fillUserDeck() {
		try{
			
			// 5 loop cycles until deck is complete
			for (int loops=0; loops<5; loops++){
				
				// Each pass adds at most one copy per card and stops once the shortfall measured
				// at its start is covered. Passes 0 to 2 only top up cards already in the deck,
				// and passes 3 and 4 add to any card below its max, in list order. E.g. with 58
				// cards, the first pass adds one to the first two cards holding between 1 and
				// max-1 copies. If five passes cannot reach 60, the deck stays short and checkData
				// blocks saving.
				if (getTotalQuantity()<60){
					
					int diffQuantity = 60 - getTotalQuantity();
					
					int addedQuantity = 0;
					for (UserDeckCard aCard : userDeck.getCards()){
						
						// card is already fulled
						if (aCard.getCardQuantity()>=aCard.getCardMaxQuantity()){
							continue;
						}
						
						// on first 3 loops, adds only cards which already have a quantity
						if (loops<3){
							if (aCard.getCardQuantity() > 0 && aCard.getCardQuantity() < aCard.getCardMaxQuantity()){
								aCard.setCardQuantity(aCard.getCardQuantity()+1);
								addedQuantity++;							
							}
						// on last 2 loops, adds any card necessary to complete deck
						}else{
							aCard.setCardQuantity(aCard.getCardQuantity()+1);
							addedQuantity++;
						}
						
						// check if deck is fulled
						if (addedQuantity >= diffQuantity){
							break;
						}													
						
					}
				}
			}
			
			// update quantities
			updateQuantities();
		}catch (Exception ex){
			logAndMessageError("Cards", ex, "An error has occurred. Please try again.");
		}
		
		// forces lst update
		try{
			HorizontalListView lst = (HorizontalListView)findViewById(R.id.dbcardsDataList);
			lst.invalidateViews();
		}catch (Exception ex){ }
	}
	
	// ------------------------------------------------------------------------
	// INNER CLASSES
	// ------------------------------------------------------------------------ 
	
	/* Customizes the deck card list */
	public class DeckCardsArrayAdapter extends ArrayAdapter<UserDeckCard> {
		/**
		 * Must be the DeckBuilderCardsActivity itself, since getView casts it both to Activity and
		 * to that class.
		 */
		private final Context context;
		/**
		 * Shadows the outer userDeck field; the constructor passes its card list to ArrayAdapter,
		 * so both read the same list.
		 */
		private final UserDeck userDeck;

		public DeckCardsArrayAdapter(Context context, UserDeck userDeck) {
			super(context, R.layout.deckbuilder_cards_item, userDeck.getCards());
			
			this.context = context;
			this.userDeck = userDeck;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row may be passed in, so the highlight, text, image and click listener
			// are all reset below for this position's card; leaving one out would show a previous
			// card's data.
			View rowView = convertView;
			
			// row initializer
			if (rowView==null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.deckbuilder_cards_item, parent, false);
			}
			
			// controls
			ImageView imageView = (ImageView) rowView.findViewById(R.id.dbcardsitemImage);
			TextView textView = (TextView) rowView.findViewById(R.id.dbcardsitemText);
			
			// data info						
			final UserDeckCard card = userDeck.getCards().get(position);
			
			// set current card color
			if (currentCard!=null && currentCard.getCardIndex()==card.getCardIndex()){
				// Highlights by card index rather than by view, so the highlight follows the
				// current card however rows are recycled.
				rowView.setBackgroundColor(Color.YELLOW);
			}else{
				rowView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// quantity
			textView.setText(String.valueOf(card.getCardQuantity()));
			
			// image
			if (card.getCardIndex()<500){				
				// An image id of 0 means no drawable was found, so the image is cleared rather
				// than left over from a reused row.
				if (card.getCardImageId()>0)
					imageView.setImageResource(card.getCardImageId());
				else
					imageView.setImageBitmap(null);
			}else{
				try {
					// Cards from 500 up use a non-zoom CardsHelper bitmap; if building it fails,
					// the row keeps whatever image it already had.
					imageView.setImageBitmap(CardsHelper.getUpdateCardBitmap((Activity)this.context, card.getCardIndex(), false));
				} catch (Exception ex) {	}
			}
			
			// click event
			rowView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					((DeckBuilderCardsActivity)context).cardClicked(card);
				}
			});
			
			return rowView;
		}
	}
}
