/*
 * Supplies fixed per-character data for a card battle: starting life and magic, per-character
 * increase rates, names and two-line quotes for playable characters and CPU opponents, plus random
 * taunt lines. Each method builds its lookup array on every call and indexes it directly. Player
 * lookups take a zero-based index (0 to 2). CPU lookups take a one-based index (1 to 30), so index
 * 1 reads the first entry. Name and quote lookups catch bad indexes and return a fallback; the
 * numeric lookups do not.
 */
package com.lanleria.mcardbase.engine;

import java.util.Random;

public class CharHelper {
	public static int getPlayerStartingLife(int playerIndex) {
		// Valid indexes are 0 to 2; any other index throws ArrayIndexOutOfBoundsException because
		// nothing catches it here.
		int[] startingLifes = new int[] { 30, 30, 35 };
		return startingLifes[playerIndex];
	}
	public static int getPlayerStartingMagic(int playerIndex) {
		int[] startingMagics = new int[] { 28, 35, 25 };
		return startingMagics[playerIndex];
	}
	public static float getPlayerIncreaseLife(int playerIndex) {
		float[] increaseLifeValues = new float[] { 2f, 1.5f, 2.5f };
		return increaseLifeValues[playerIndex];
	}
	public static float getPlayerIncreaseMagic(int playerIndex) {
		float[] increaseMagicValues = new float[] { 2f, 2.5f, 1.5f };
		return increaseMagicValues[playerIndex];
	}
	public static int getCpuStartingLife(int cpuIndex) {
		// Thirty values in the same order as the names in getCpuName, so cpuIndex 1 gives 25 and
		// cpuIndex 30 gives 99.
		int[] startingLifes = new int[] { 
				25, 27, 30, 32, 35,
				44, 48, 40, 50,
				44, 54, 49, 57, 56, 68,
				64, 70, 62, 64, 80, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99	};
		// The index is shifted down by one, so cpuIndex 0 or 31 throws instead of returning a
		// value.
		return startingLifes[cpuIndex - 1];
	}
	public static int getCpuStartingMagic(int cpuIndex) {
		int[] startingMagics = new int[] { 
				25, 30, 27, 35, 33,
				31, 33, 49, 43,
				53, 45, 55, 55, 60, 51,
				62, 65, 72, 72, 70, 80, 82, 84, 86, 88, 90, 92, 94, 96, 98	};
		// Same one-based lookup as getCpuStartingLife: cpuIndex 1 gives 25 and cpuIndex 3 gives
		// 27. Out-of-range indexes throw.
		return startingMagics[cpuIndex - 1];
	}
	
	public static String getPlayerName(int playerIndex) {
		String[] charNames = new String[] { "Albert", "Alyssa", "Haggar" };
		return charNames[playerIndex];
	}
	public static String getCpuName(int cpuIndex) {
		// Fallback returned when the lookup below fails, for example for cpuIndex 0 or 31.
		String result = "No name";
		try
		{
			String[] names = new String[] { 
					"Wise", "Ciel", "Helgebale", "Titis", "Schwarz", "Axe", "Knuckle", "Leicester", "Gunter", "Salonica", "Gordon",  
					"Clepsydra", "Herzer", "Elsya", "Zod", "Zephyr", "Auster", "Tytania", "Sheza", "Blade", "Mist", "Ansgar", "Lexa", "Pattin", "Jari", "Shaliel", "Lothar", "Barakah", "Grimnir", "Draven" };
			result = names[cpuIndex-1];
		}
		catch (Exception ex) { }
		return result;
	}
	public static String[] getPlayerQuote(int playerIndex) {
		String[] result;
		try
		{
			String[][] names = new String[][] {
					new String[] { "Victory is reserved for those", "who are willing to pay it's price." },
					new String[] { "That which doesn't kill me,", "will make me stronger!"},
					new String[] { "Invincibility lies in the defence", "The possibility of victory in the attack."}
			};		
			// Returns a two-element array holding the first and second line of the quote.
			result = names[playerIndex];			
		}
		catch (Exception ex) {
			// Any index outside 0 to 2 gets the placeholder pair, so callers always receive two
			// lines.
			result = new String[] { "...", "..." };
		}
		return result;
	}
	public static String[] getCpuQuote(int cpuIndex) {
		String[] result;
		try
		{
			// Thirty rows in the same order as the names in getCpuName; the trailing comments name
			// the matching character.
			String[][] names = new String[][] {
        			new String[] { "Let's have a fair fight!", "Good luck!" },			// wise
        			new String[] { "He who knows when he can fight and", "when he cannot, will be victorious." },		// ciel							
        			new String[] { "The supreme art of war is to", "subdue the enemy without fighting." },	// helgebale
        			new String[] { "There are no pleasures in a fight but", "some fights have been a pleasure to win." },				// titis
        			new String[] { "First they ignore you,then laugh at you,", "then fight you, then you win." },	// schwarz
        			new String[] { "There is nothing I love", "as much as a good fight." },			// axe
        			new String[] { "Better to fight for something", "than live for nothing." },				// knuckle
        			new String[] { "If ignorant both of your enemy and", "yourself you are certain to be in peril." },				// leicester
        			new String[] { "Supreme excellence consists in breaking", "the enemy's resistance without fighting." },		// gunter
        			new String[] { "Better to fight for something", "than live for nothing." },				// salonica
        			new String[] { "Thus, what is of supreme importance in", "a fight is to attack the enemy's strategy." },				// gordon
        			new String[] { "You have to believe this.", "You cannot defeat me.." },			// clepsydra
        			new String[] { "I should have died so many times before.", "But not today, not against you!" },			// herzer
        			new String[] { "I have a high art, I hurt with", "cruelty those who would damage me." },			// elsya
        			new String[] { "Only a warrior chooses pacifism..", "others are condemned to it." },					// zod
        			new String[] { "I am the master of deception.", "The victory is already mine!" },				// zephyr
        			new String[] { "Know thy self, know thy enemy.", "A thousand battles, a thousand victories." },				// auster
        			new String[] { "Thus, what is of supreme importance in", "war is to attack the enemy's strategy." },			// tytania
        			new String[] { "He who is prudent and lies in wait for", "an enemy who is not, will be victorious." },			// sheza
        			new String[] { "Fear is the true opiate of combat.", "I can smell your fear!" },			// blade
        			new String[] { "Your soul...", "... is mine.." },			// mist
        			new String[] { "Act like a man of thought", "Think like a man of action" },				// ansgar
        			new String[] { "I lost my eye", "I did not lose my power!" },				// lexa
        			new String[] { "Age means nothing", "The power of will is everything." },				// pattin
        			new String[] { "I'm a warrior for light.", "I'm a warrior for the middle class." },			// jari
        			new String[] { "We make war", "that we may live in peace." },				// shaliel
        			new String[] { "It does not matter how slowly you go", "so long as you do not stop." },				// lothar
        			new String[] { "Behind this mask", "are your worst fears." },			// barakah
        			new String[] { "Wanna hear a joke?", "I was defeated by a human once!" },			// grimnir
        			new String[] { "The final battle begins.", "The human future is at stake." }			// draven
			};	
			// Shifted down by one like the other CPU lookups, so cpuIndex 1 selects the first row.
			result = names[cpuIndex-1];
						
		}
		catch (Exception ex) {
			result = new String[] { "...", "..." };
		}
		return result;
	}
	public static String getRandomDamageTakenQuote() {
		String[] quotes = new String[] {
			"Aargh! That hurts!", 
			"No! I Can't lose!", 
			"You're gonna pay for this!", 
			"It's not over yet!", 
			"This can't be true!",
			"That was good...",
			"Wait until my next move..",
			"I still can win!",
			"Noooooo!",
			"I am getting tired of this",
			"It's not over until the end",
			"You are still weaker than me!"
		};
		// A new Random is created on each call, and nextInt picks each of the 12 quotes with equal
		// chance.
		Random rnd = new Random();
		return quotes[rnd.nextInt(quotes.length)];
	}
	public static String getRandomDamageDoneQuote() {
		String[] quotes = new String[] {
			"Did you feel that?", 
			"Hope you enjoy this!", 
			"My power is the greatest!", 
			"I'm gonna win this!", 
			"Maybe you want to retire?",
			"Getting old, aren't you?",
			"The victory will be mine!",
			"I am the greatest summoner!",
			"It will be over soon...",
			"My summons are hungry!",
			"Need a health potion?",
			"You're gonna lose this!"
		};
		// Same uniform pick as getRandomDamageTakenQuote, over 12 different lines.
		Random rnd = new Random();
		return quotes[rnd.nextInt(quotes.length)];
	}
	public static int getShowCharInfo(int lastDamageDone) {
		// Returns 0, 1 or 2. It always returns 0 when lastDamageDone is zero or negative.
		int result = 0;
		if (lastDamageDone > 0) {
			Random rnd = new Random();
			// A draw from 0 to 19 falls below lastDamageDone with chance min(lastDamageDone,
			// 20)/20. For example, 5 damage gives a 25% chance, and 20 or more always passes.
			int currentRnd = rnd.nextInt(20);
			if (currentRnd < lastDamageDone) {				
				// When the draw passes, 1 and 2 are equally likely.
				result = rnd.nextBoolean() ? 1 : 2;
			}
		}
		return result;
	}
}
