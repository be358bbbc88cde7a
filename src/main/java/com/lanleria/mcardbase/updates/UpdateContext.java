/*
 * Keeps the installed game-content update in static state shared across the app: its version, its
 * folder, and a descriptor parsed from the folder's .upd XML file listing cards and quantity
 * entries. finalizeUpdate installs a new folder, deletes the previous one, and persists the
 * version, the folder and the descriptor file size to private shared preferences. loadUpdates
 * restores that state and rejects it if the file size has changed, and clearUpdates deletes the
 * folder and the stored keys. Card and quantity lookups read the descriptor and return null until
 * an update is loaded.
 */
package com.lanleria.mcardbase.updates;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.common.common.StorageEngine;
import com.lanleria.common.common.XmlDocument;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.updates.domain.UpdateCard;
import com.lanleria.mcardbase.updates.domain.UpdateDescriptor;
import com.lanleria.mcardbase.updates.domain.UpdateQuantity;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateContext {

  /**
   * The three keys are written together in finalizeUpdate and removed together in clearUpdates.
   */
  private static final String PREF_NAME = "mcupdateprefs";
  private static final String PREF_UPDATE_VERSION = "pupdv";
  private static final String PREF_UPDATE_FOLDER = "pupdf";  
  private static final String PREF_UPDATE_FSIZE = "soundport";

	/**
	 * UpdateVersion 0 with a null folder and null data is the "no update installed" state.
	 */
	public static int UpdateVersion;
	public static String UpdateFolder;
	public static UpdateDescriptor UpdateData;
	/**
	 * Set to true only by a loadUpdates run that completes without error; nothing here sets it
	 * back to false.
	 */
	public static boolean IsInitialised;	
	
	public UpdateContext() { }
	
	public static void finalizeUpdate(Activity activity, int versionNum, String updateFolder) throws Exception {
	  // The descriptor is parsed before any state changes, so a missing or unreadable .upd file
	  // throws and leaves the current update, its folder and its preferences untouched.
	  UpdateDescriptor tmpUpdateData = getUpdateDescriptor(activity, updateFolder);
	  if (tmpUpdateData == null)
	    throw new Exception("Could not load update descriptor data.");
	  
	  // The caller's arguments replace the folder name and version read from the XML.
	  tmpUpdateData.FolderName = updateFolder;
	  tmpUpdateData.VersionNum = versionNum;
	  UpdateData = tmpUpdateData;
	  
	  // Must run before UpdateFolder is reassigned, because it deletes the directory named by the
	  // old value, that is, the previously installed update.
	  deleteCurrentUpdateFolder(activity);
	  
	  //Update context
	  UpdateVersion = versionNum;
    UpdateFolder = updateFolder;	  	  
	  
    // Save info in shared preferences		
    SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(PREF_UPDATE_VERSION, UpdateVersion);
    editor.putString(PREF_UPDATE_FOLDER, UpdateFolder);
    // The descriptor's byte length is stored so that loadUpdates can detect a .upd file that later
    // changed on disk.
    editor.putLong(PREF_UPDATE_FSIZE, UpdateData.FileSize);    
    editor.commit();	  	
	}

	/**
	 * Does nothing when no folder is set, for example on first install or after clearUpdates.
	 */
	private static void deleteCurrentUpdateFolder(Activity activity) {
    if (UpdateFolder != null && UpdateFolder.length() > 0) {
      StorageEngine se = new StorageEngine();
      se.deleteDirectory(activity, MCContext.packageName, UpdateFolder);
    }
	}
	
	public static void loadUpdates(Activity activity) {		
		try {
			//Initialise context			
			UpdateVersion = 0;
			UpdateFolder = null;
			UpdateData = null;
			
			int tmpUpdateVersion = 0;
			String tmpUpdateFolder = null;
			
			//Load from shared prefs
			SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);			
			tmpUpdateVersion = prefs.getInt(PREF_UPDATE_VERSION, 0);
			tmpUpdateFolder = prefs.getString(PREF_UPDATE_FOLDER, null);			       
	    // Defaults to -1 when no size was stored, which skips the size check below.
	    long updateFileSize = prefs.getLong(PREF_UPDATE_FSIZE, -1); 
			
			//if there is sth to load
			if (tmpUpdateVersion > 0 && tmpUpdateFolder != null && tmpUpdateFolder.length() > 0) {
			  
			  //Load update data
			  UpdateData = getUpdateDescriptor(activity, tmpUpdateFolder);
	      if (UpdateData == null)
	        throw new Exception("Could not load update descriptor data.");		
	      
	      // The check needs both sizes to be positive. For example, a stored size of 2048 against
	      // a file now 2000 bytes throws, while a stored -1 passes.
	      if (updateFileSize > 0 && UpdateData.FileSize > 0 && UpdateData.FileSize != updateFileSize)
	        throw new Exception("Update descriptor is corrupted.");  
	      
        //Finalize update
	      UpdateVersion = tmpUpdateVersion;
        UpdateFolder = tmpUpdateFolder;              
	      UpdateData.FolderName = tmpUpdateFolder;
        UpdateData.VersionNum = tmpUpdateVersion;
			}
			
      IsInitialised = true;			
		}
		catch (Exception ex) {
      //Initialise context on error and notify user
			UpdateVersion = 0;
			UpdateFolder = null;
			UpdateData = null;			
      String errorMsg = "An error occurred while loading game updates.\nAccess multiplayer to download the update again.\nIf the problem persists,  contact support@studio.example\nError code: 580";
		  Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();			
		}		
	}
	
  private static UpdateDescriptor getUpdateDescriptor(Activity activity, String updateFolder) {
    try {
      StorageEngine se = new StorageEngine();
      File fileUpd = se.findAndReadFile(activity, MCContext.packageName, updateFolder, ".upd");  
      // A missing file and any parse or I/O failure both give null; failures are also logged to
      // the crash-reporting handler, so callers only ever see null.
      if (fileUpd == null || !fileUpd.exists())
        return null;
      return deserializeUpdateDescriptor(fileUpd);
    }
    catch (Exception ex) { 
      BugSenseHandler.log("UpdateCTX", ex);
    }
    return null; 
  }	

	/**
	 * Linear scan that returns the first card whose cardId matches, or null when no update is
	 * loaded or no card matches.
	 */
	public static UpdateCard getCardByType(int cardType) {
		UpdateCard ret = null;
		if (UpdateData != null)
			for (UpdateCard card : UpdateData.Cards)
				if (card.cardId == cardType) {
					ret = card;
					break;
				}						
		return ret;
	}
		
	/**
	 * Works the same way as getCardByType, matching on the quantity entry's cardType.
	 */
	public static UpdateQuantity GetQuantityByType(int cardType) {
	  UpdateQuantity ret = null;
    
    if (UpdateData != null)
      for (UpdateQuantity qty : UpdateData.Quantities)
        if (qty.cardType == cardType) {
          ret = qty;
          break;
        }
                
    return ret;
	}	
	
	/**
	 * Builds a descriptor from the root's VersionNum and FolderName, then creates one UpdateCard
	 * per UpdateCard element and one UpdateQuantity per UpdateQuantity element, in document order.
	 */
	private static UpdateDescriptor deserializeUpdateDescriptor(File updateFile) 
    throws ParserConfigurationException, SAXException, IOException {
	  
    UpdateDescriptor upd = new UpdateDescriptor();
    
    XmlDocument xml = new XmlDocument(updateFile);
    
    upd.VersionNum = xml.getNodeValueAsInt(xml.getDocumentElement(), "VersionNum");
	  upd.FolderName = xml.getNodeValueAsString(xml.getDocumentElement(), "FolderName");  
	  // FileSize comes from the file's length on disk, not from the XML; this is the value the
	  // preference size check compares.
	  upd.FileSize = updateFile.length();
	  
    // getElementsByTagName matches descendants at any depth, so nested UpdateCard elements are
    // collected as well.
    NodeList nodesCards = xml.getDocumentElement().getElementsByTagName("UpdateCard");        
    if (nodesCards != null) {
      for (int i = 0; i < nodesCards.getLength(); i++) {
        // The cast holds because getElementsByTagName returns only element nodes.
        Element elemCard = (Element)nodesCards.item(i);
          
        UpdateCard uc = new UpdateCard();
        
        uc.cardId = xml.getNodeValueAsInt(elemCard, "cardId");
        uc.imageFileName = xml.getNodeValueAsString(elemCard, "imageFileName");
        uc.imageZoomFileName = xml.getNodeValueAsString(elemCard, "imageZoomFileName");
        uc.magicCost = xml.getNodeValueAsInt(elemCard, "magicCost");
        uc.lifeCost = xml.getNodeValueAsInt(elemCard, "lifeCost");
        uc.defaultQuantity = xml.getNodeValueAsInt(elemCard, "defaultQuantity");
        uc.maxQuantity = xml.getNodeValueAsInt(elemCard, "maxQuantity");
        uc.isUnleashedOnly = xml.getNodeValueAsBool(elemCard, "isUnleashedOnly");
        
        // Effect amounts are stored as formula strings; this method does not evaluate them.
        uc.attackAmountFormula = xml.getNodeValueAsString(elemCard, "attackAmountFormula");
        uc.attackIgnoreDefAmountFormula = xml.getNodeValueAsString(elemCard, "attackIgnoreDefAmountFormula");
        
        uc.increaseLifeAmountFormula = xml.getNodeValueAsString(elemCard, "increaseLifeAmountFormula");
        uc.increaseMagicAmountFormula = xml.getNodeValueAsString(elemCard, "increaseMagicAmountFormula");
        uc.increaseAttackAmountFormula = xml.getNodeValueAsString(elemCard, "increaseAttackAmountFormula");
        uc.increaseDefenseAmountFormula = xml.getNodeValueAsString(elemCard, "increaseDefenseAmountFormula");
        uc.increasePoisonAmountFormula = xml.getNodeValueAsString(elemCard, "increasePoisonAmountFormula");

        uc.decreaseAttackAmountFormula = xml.getNodeValueAsString(elemCard, "decreaseAttackAmountFormula");
        uc.decreaseDefenseAmountFormula = xml.getNodeValueAsString(elemCard, "decreaseDefenseAmountFormula");
        uc.decreasePoisonAmountFormula = xml.getNodeValueAsString(elemCard, "decreasePoisonAmountFormula");
        
        uc.increaseEnemyLifeAmountFormula = xml.getNodeValueAsString(elemCard, "increaseEnemyLifeAmountFormula");
        uc.increaseEnemyMagicAmountFormula = xml.getNodeValueAsString(elemCard, "increaseEnemyMagicAmountFormula");
        uc.increaseEnemyAttackAmountFormula = xml.getNodeValueAsString(elemCard, "increaseEnemyAttackAmountFormula");
        uc.increaseEnemyDefenseAmountFormula = xml.getNodeValueAsString(elemCard, "increaseEnemyDefenseAmountFormula");
        uc.increaseEnemyPoisonAmountFormula = xml.getNodeValueAsString(elemCard, "increaseEnemyPoisonAmountFormula");
        
        uc.decreaseEnemyLifeAmountFormula = xml.getNodeValueAsString(elemCard, "decreaseEnemyLifeAmountFormula");
        uc.decreaseEnemyMagicAmountFormula = xml.getNodeValueAsString(elemCard, "decreaseEnemyMagicAmountFormula");
        uc.decreaseEnemyAttackAmountFormula = xml.getNodeValueAsString(elemCard, "decreaseEnemyAttackAmountFormula");
        uc.decreaseEnemyDefenseAmountFormula = xml.getNodeValueAsString(elemCard, "decreaseEnemyDefenseAmountFormula");
        uc.decreaseEnemyPoisonAmountFormula = xml.getNodeValueAsString(elemCard, "decreaseEnemyPoisonAmountFormula");
        
        uc.addInvulnerability = xml.getNodeValueAsBool(elemCard, "addInvulnerability");
        uc.removeInvulnerability = xml.getNodeValueAsBool(elemCard, "removeInvulnerability");
        uc.addEnemyInvulnerability = xml.getNodeValueAsBool(elemCard, "addEnemyInvulnerability");
        uc.removeEnemyInvulnerability = xml.getNodeValueAsBool(elemCard, "removeEnemyInvulnerability");
        uc.summonMonster = xml.getNodeValueAsBool(elemCard, "summonMonster");
        uc.removeEnemyMonster = xml.getNodeValueAsBool(elemCard, "removeEnemyMonster");
        uc.stealMonster = xml.getNodeValueAsBool(elemCard, "stealMonster");
        uc.removePlayerMonster = xml.getNodeValueAsBool(elemCard, "removePlayerMonster");
        uc.enemyDiscardCard = xml.getNodeValueAsBool(elemCard, "enemyDiscardCard");
        
        uc.summonAttack = xml.getNodeValueAsInt(elemCard, "summonAttack");
        uc.summonDefense = xml.getNodeValueAsInt(elemCard, "summonDefense");
        
        upd.Cards.add(uc);
      }
    }    
    
    NodeList nodesQuantities = xml.getDocumentElement().getElementsByTagName("UpdateQuantity");
    if (nodesQuantities != null) {
      for (int i = 0; i < nodesQuantities.getLength(); i++) {
        Element elemCardQty = (Element)nodesQuantities.item(i);
          
        UpdateQuantity uq = new UpdateQuantity();
        
        uq.cardType = xml.getNodeValueAsInt(elemCardQty, "cardType");
        uq.defaultQuantity = xml.getNodeValueAsInt(elemCardQty, "defaultQuantity");
        uq.maxQuantity = xml.getNodeValueAsInt(elemCardQty, "maxQuantity");
        
        upd.Quantities.add(uq);
      }
    }    
	  
    return upd;
	}

  public static void clearUpdates(Activity activity) {
    try {
      // The folder is deleted before the keys are removed, because its name comes from
      // UpdateFolder, which the finally block clears.
      deleteCurrentUpdateFolder(activity);      
   
      SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.remove(PREF_UPDATE_VERSION);
      editor.remove(PREF_UPDATE_FOLDER);
      editor.remove(PREF_UPDATE_FSIZE);
      editor.commit();
    }
    catch (Exception ex) { return; }
    finally {
      UpdateVersion = 0;
      UpdateFolder = null;
      UpdateData = null;
    }
  }	
	
}
