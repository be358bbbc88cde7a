/*
 * Stores user decks as serialized files in the app's private storage, one file per deck,
 * recognized by a shared name prefix. GetUserDecks and GetUserDecksCount scan the file list for
 * that prefix, and GetUserDecks and LoadUserDeck deserialize through SerializeHelper, deleting any
 * file whose stored class no longer matches UserDeck. A deck's file name decides where
 * SaveUserDeck writes it: GetUserDecks sets it from the file it read, and BuildFileName makes new
 * ones. LoadUserDeck also trims cards against CardsHelper. Most failures are swallowed and show up
 * as zero, an empty list or null; SaveUserDeck is the one method that declares an exception.
 */
package com.lanleria.mcardbase.common;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.mcardbase.domain.deck.UserDeck;
import com.lanleria.mcardbase.domain.deck.UserDeckCard;
import com.lanleria.mcardbase.engine.CardsHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collections;

public class StorageHelper {

	// metoda zwraca liczbę zapisanych decków
	public static int GetUserDecksCount(Context context)
	{	
		// Stays 0 when no deck files exist; any exception while listing files is logged and also
		// yields 0.
		int result = 0;		
		try{
			String[] fileNames = context.fileList();
			if(fileNames != null){
				for(String fileName : fileNames)
					if(fileName != null && fileName.startsWith(DECK_FILE_NAME_PREFIX))
						result++;
			}
		}catch(Exception ce){
			BugSenseHandler.log("Storage", ce);
			return 0;
		}
		return result;
	}
	
	/**
	 * Appends each card id to every stored deck, using CardsHelper's default and maximum
	 * quantities, and adds the default to the deck's total. The deck file is rewritten after each
	 * appended card, so if one save fails, the cards already added to that deck stay saved and the
	 * remaining decks are still processed.
	 */
	public static void AddCardsToAllUserDecks(Context context, ArrayList<Integer> cardsIds){			
		ArrayList<UserDeck> decks = GetUserDecks(context);
		if(decks == null || cardsIds == null || cardsIds.size() <= 0)
			return;
		
		for(UserDeck deck : decks){
			if(deck == null){
				continue;
			}
			
			try{
				for(Integer cardId : cardsIds){
					UserDeckCard deckCard = new UserDeckCard();
					deckCard.setCardIndex(cardId);
					deckCard.setCardQuantity(CardsHelper.getCardDefaultQuantity(cardId));
					deckCard.setCardMaxQuantity(CardsHelper.getCardMaxQuantity(cardId));
					deck.getCards().add(deckCard);
					
					deck.setCardsQuantity(deck.getCardsQuantity()+deckCard.getCardQuantity());
					
					SaveUserDeck(context, deck);
				}
				
			}catch(Exception ce){}
			
		}
	}
	
	public static ArrayList<UserDeck> GetUserDecks(Context context){
		ArrayList<UserDeck> decks = new ArrayList<UserDeck>();
		String[] fileNames = context.fileList();
		if(fileNames != null){
			for(String fileName : fileNames){
				if(fileName != null && fileName.startsWith(DECK_FILE_NAME_PREFIX)){
					FileInputStream fis = null;
					try{
						fis = context.openFileInput(fileName);
						UserDeck ud = (UserDeck)SerializeHelper.deserializeObject(fis);
						if(ud != null){
							// Set from the file actually read, so a later SaveUserDeck on this
							// deck overwrites that same file.
							ud.setFileName(fileName);
							decks.add(ud);
						}
					}
					catch(InvalidClassException cex){
						BugSenseHandler.log("Serialize", cex);
						if(fis != null){
							try { fis.close(); fis = null; } catch (Exception fex) { }
						}
						DeleteUserDeck(context, fileName);
					}
					catch(Exception ce){ }
					finally{
						if(fis != null){
							try { fis.close(); } catch (Exception fex) { }
						}
					}
				}
			}
		}
		// Order comes from DecksComparator; with no deck files the result is an empty list, never
		// null.
		Collections.sort(decks, new DecksComparator());
		return decks;
	}
    
    /**
     * Unlike GetUserDecks, this runs validateUserDeck and leaves the file name unset; it returns
     * null when the file is missing or cannot be read.
     */
    public static UserDeck LoadUserDeck(Context context, String fileName){
    	UserDeck userDeck = null;
    	FileInputStream fis = null;
    	try{
    		fis = context.openFileInput(fileName);
    		userDeck = (UserDeck)SerializeHelper.deserializeObject(fis);
    		validateUserDeck(userDeck);
    	}
    	catch(InvalidClassException cex){
    		BugSenseHandler.log("Serialize", cex);
    		if(fis != null){
    			try { fis.close(); fis = null; } catch (Exception fex) { }
    		}
    		DeleteUserDeck(context, fileName);
    	}
    	catch(Exception ce){
    		
    	}finally{
    		if(fis != null){
    			try{
    				fis.close();
    			}catch(Exception e){}
    		}
    	}
    	return userDeck;
    }
    
    private static void validateUserDeck(UserDeck userDeck){
    	try{
    		if(userDeck != null && userDeck.getCards() != null && userDeck.getCards().size() > 0){
    			ArrayList<Integer> allAvailableCards = CardsHelper.getAllAvailableCards();
    			// Walking from the end lets remove(i) drop a card without shifting the ones still
    			// to visit. A kept card over its maximum is clamped, e.g. quantity 5 with maximum
    			// 4 becomes 4.
    			for(int i=userDeck.getCards().size()-1; i>=0; i--){   // from the end
    				UserDeckCard deckCard = userDeck.getCards().get(i);
    				if(allAvailableCards.contains(deckCard.getCardIndex())){
    					int maxQuantity = CardsHelper.getCardMaxQuantity(deckCard.getCardIndex());
        				if(deckCard.getCardQuantity() > maxQuantity)
        					deckCard.setCardQuantity(maxQuantity);
    				}
    				else{
    					userDeck.getCards().remove(i);
    				}
    			}
    		}
    	}
    	catch(Exception e){};
    }
    
	public static void SaveUserDeck(Context context, UserDeck userDeck) throws IOException{
		// Serializing before openFileOutput means a failed serialization leaves the existing file
		// intact, since opening it in private mode truncates it.
		byte[] data = SerializeHelper.serializeObject(userDeck);
		if(data == null){
			throw new IOException("Cannot serialize object.");
		}
		FileOutputStream fos = context.openFileOutput(userDeck.getFileName(), Context.MODE_PRIVATE);
		try{
			fos.write(data);
		}finally{
			fos.close();
		}
	}
	
	public static void DeleteUserDeck(Context context, UserDeck userDeck){
    	DeleteUserDeck(context, userDeck.getFileName());
    }
	
	public static void DeleteUserDeck(Context context, String fileName){
    	try{ 
    		context.deleteFile(fileName);    		
    	}catch(Exception e){}
    }
    
    /**
     * With a clock of 1000 ms the name is "decknew_1000.xml"; the prefix lets the listing and
     * counting methods find it. The name depends only on the clock, so two calls within the same
     * millisecond return the same name.
     */
    public static String BuildFileName(UserDeck userDeck){
		String fileName = DECK_FILE_NAME_PREFIX;
		fileName += "_"+System.currentTimeMillis();
		fileName += ".xml";
		return fileName;
	}
    
    
    
    
	/**
	 * Every deck file name must start with this, because it is the only filter used to find decks.
	 */
	private static final String DECK_FILE_NAME_PREFIX = "decknew";
}
