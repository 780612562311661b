/*
 * Holds static shop tables for three modes; initTable fills one mode's item array on first use,
 * along with a limits array and a costs array. Each ShopItem pairs a display name and a lookup key
 * with a cost, a float chance and a mutable usage count. Tables are built only when their item
 * array is still null, so later calls with a different row count leave the existing arrays
 * unchanged. Table 1 and table 2 select their own arrays, and any other number selects the third.
 */
package com.lanvirel.jumpskunk;

public class ShopItem {
	/**
	 * Keys are not unique: the same key can appear in several rows or tables, so the key alone
	 * does not identify one row.
	 */
	final String displayName, lookupKey;
	/**
	 * Every chance in the shown tables lies between 0.1 and 1.
	 */
	final float chance;
	final int cost;
	/**
	 * Starts at zero for each new item, and is the only field that can change after construction.
	 */
	int usage = 0;
	/**
	 * Null until initTable builds them for the matching table number.
	 */
	static ShopItem[] modeOneItems, modeTwoItems, modeThreeItems;
	static float[] modeOneChances, modeTwoChances, modeThreeChances;
	/**
	 * The limits arrays have the row count passed to initTable; the costs arrays have one entry
	 * per item of the same table.
	 */
	static int[] modeOneLimits, modeTwoLimits, modeThreeLimits, modeOneCosts, modeTwoCosts, modeThreeCosts;
	ShopItem(String name, String look, int cost, float chance){
		this.displayName = name;
		this.lookupKey = look;
		this.chance = chance;
		this.cost = cost;
	}
	/**
	 * Static counter shared by all three branches; after a build it holds the length of the last
	 * array the loop filled.
	 */
	static int loopIndex;
	/**
	 * rows must be at least 1: with 0 the write to index 0 throws ArrayIndexOutOfBoundsException,
	 * and a negative value throws NegativeArraySizeException.
	 */
	final static void initTable(int table, int rows){
		switch(table){
		case 1:
			// The null check makes the build a one-time step for each table.
			if(modeOneItems == null){
				// Fixed at 35 rows; the same display name can carry different keys, costs and
				// chances in other tables, as UnrelatedAtom49 costs 10 here and 2 in the third
				// table.
				modeOneItems = new ShopItem[35];
				modeOneItems[0] = new ShopItem("FaultlessRobe837", "a_0000000000000000000", 20, 1f);
				modeOneItems[1] = new ShopItem("UnrelatedAtom49", "a_0000000000000000001", 10, 1f);
				modeOneItems[2] = new ShopItem("CatalyticAmendment65", "a_0000000000000000002", 5, 1f);
				modeOneItems[3] = new ShopItem("MinuteGloss58", "a_0000000000000000003", 21, 1f);
				modeOneItems[4] = new ShopItem("FatedStudio47", "a_0000000000000000004", 5, 1f);
				modeOneItems[5] = new ShopItem("TopDogTimidity63", "a_0000000000000000005", 3, 1f);
				modeOneItems[6] = new ShopItem("GruntingHobby48", "a_0000000000000000006", 3, .92f);
				modeOneItems[7] = new ShopItem("UnscathedTendency18", "a_0000000000000000007", 3, .82f);
				modeOneItems[8] = new ShopItem("SunkenChance49", "a_0000000000000000008", 3, .82f);
				modeOneItems[9] = new ShopItem("FreeHoldBarley42", "a_0000000000000000009", 31, .71f);
				modeOneItems[10] = new ShopItem("FeatherySomething60", "a_0000000000000000010", 7, .65f);
				modeOneItems[11] = new ShopItem("UncultivatedDome60", "a_0000000000000000011", 2, .62f);
				modeOneItems[12] = new ShopItem("HolisticEsteem51", "a_0000000000000000012", 4, .61f);
				modeOneItems[13] = new ShopItem("UntoldMethodology64", "a_0000000000000000013", 3, .35f);
				modeOneItems[14] = new ShopItem("UtmostPoster64", "a_0000000000000000013", 2, .34f);
				modeOneItems[15] = new ShopItem("SecretFunds49", "a_0000000000000000014", 7, .36f);
				modeOneItems[16] = new ShopItem("VerbatimNimrod50", "a_0000000000000000015", 7, .3f);
				modeOneItems[17] = new ShopItem("BrightBrandy52", "a_0000000000000000016", 7, .3f);
				modeOneItems[18] = new ShopItem("TokenWrath144", "a_0000000000000000017", 7, .3f);
				modeOneItems[19] = new ShopItem("LonelyCanvas124", "a_0000000000000000018", 7, .37f);
				modeOneItems[20] = new ShopItem("PeekingNap68", "a_0000000000000000019", 7, .37f);
				modeOneItems[21] = new ShopItem("ShavenFear89", "a_0000000000000000020", 3, .24f);
				modeOneItems[22] = new ShopItem("AbhorrentStove52", "a_0000000000000000021", 5, .24f);
				modeOneItems[23] = new ShopItem("JadeLiterature59", "a_0000000000000000022", 5, .24f);
				modeOneItems[24] = new ShopItem("DenserNavigator59", "a_0000000000000000021", 5, .24f);
				modeOneItems[25] = new ShopItem("MinimumCanary67", "a_0000000000000000022", 5, .24f);
				modeOneItems[26] = new ShopItem("SolidCry57", "a_0000000000000000023", 5, .24f);
				modeOneItems[27] = new ShopItem("OverallTable60", "a_0000000000000000024", 5, .24f);
				modeOneItems[28] = new ShopItem("ReadableStrategy43", "a_0000000000000000025", 5, .74f);
				modeOneItems[29] = new ShopItem("ReactivePin64", "a_0000000000000000026", 5, .74f);
				modeOneItems[30] = new ShopItem("DecentGovernance68", "a_0000000000000000027", 5, .7f);
				modeOneItems[31] = new ShopItem("WindyPsyche60", "a_0000000000000000028", 5, 1f);
				modeOneItems[32] = new ShopItem("WintryMinute64", "a_0000000000000000029", 5, 1f);
				modeOneItems[33] = new ShopItem("InfraUneasiness55", "a_0000000000000000030", 5, 1f);
				modeOneItems[34] = new ShopItem("UnconnectedFeeding57", "a_0000000000000000031", 5, 1f);
				
				modeOneLimits = new int[rows];
				// Row 0 has a fixed limit of 20; every later row gets 1000 divided by its index
				// plus 2, using integer division.
				modeOneLimits[0] = 20;
				for(loopIndex = 1; loopIndex < rows; loopIndex++){
					// With rows = 5 the limits come out as 20, 333, 250, 200 and 166.
					modeOneLimits[loopIndex] = 1000/(loopIndex+2);
				}
				
				modeOneCosts = new int[modeOneItems.length];
				// Copies the cost of each item in row order, so index i here matches row i of the
				// item array, for example 20 then 10 for the first two rows.
				for(loopIndex = 0; loopIndex < modeOneCosts.length; loopIndex++){
					modeOneCosts[loopIndex] = modeOneItems[loopIndex].cost;
				}
			}
			break;
		case 2:
			// Same three-step build as table 1: items, then limits from rows, then costs.
			if(modeTwoItems == null){
				modeTwoItems = new ShopItem[24];
				modeTwoItems[0] = new ShopItem("HarshestHarmony58", "a_0000000000000000131", 20, 1f);
				modeTwoItems[1] = new ShopItem("UnrelatedAtom49", "a_0000000000000000132", 10, .89f);
				modeTwoItems[2] = new ShopItem("CatalyticAmendment65", "a_0000000000000000133", 5, .75f);
				modeTwoItems[3] = new ShopItem("StingyTone53", "a_0000000000000000134", 21, .75f);
				modeTwoItems[4] = new ShopItem("FatedStudio47", "a_0000000000000000135", 5, .75f);
				modeTwoItems[5] = new ShopItem("SenatorialValve56", "a_0000000000000000136", 3, .71f);
				modeTwoItems[6] = new ShopItem("FlippantBasketball66", "a_0000000000000000137", 1, .65f);
				modeTwoItems[7] = new ShopItem("FeatherySomething60", "a_0000000000000000138", 7, .63f);
				modeTwoItems[8] = new ShopItem("UncultivatedDome60", "a_0000000000000000139", 2, .62f);
				modeTwoItems[9] = new ShopItem("FloweryAgency50", "a_0000000000000000140", 4, .51f);
				modeTwoItems[10] = new ShopItem("CharitableJelly47", "a_0000000000000000141", 3, .5f);
				modeTwoItems[11] = new ShopItem("UtmostPoster64", "a_0000000000000000142", 2, .4f);
				modeTwoItems[12] = new ShopItem("RoyalTooth85", "a_0000000000000000143", 3, .35f);
				modeTwoItems[13] = new ShopItem("MightiestTrait54", "a_0000000000000000144", 3, .15f);
				modeTwoItems[14] = new ShopItem("MagicalInjury49", "a_0000000000000000145", 5, .3f);
				modeTwoItems[15] = new ShopItem("RusticCombination52", "a_0000000000000000146", 5, .3f);
				
				// Rows 16 to 23 reuse keys and names from table 1 but with their own costs and
				// chances.
				modeTwoItems[16] = new ShopItem("FaultlessRobe837", "a_0000000000000000000", 10, .39f);
				modeTwoItems[17] = new ShopItem("UnrelatedAtom49", "a_0000000000000000001", 10, .25f);
				modeTwoItems[18] = new ShopItem("SolidCry57", "a_0000000000000000023", 5, .2f);
				modeTwoItems[19] = new ShopItem("OverallTable60", "a_0000000000000000024", 5, .2f);
				modeTwoItems[20] = new ShopItem("ReadableStrategy43", "a_0000000000000000025", 5, .2f);
				modeTwoItems[21] = new ShopItem("ReactivePin64", "a_0000000000000000026", 5, .2f);
				modeTwoItems[22] = new ShopItem("WintryMinute64", "a_0000000000000000029", 5, .5f);
				modeTwoItems[23] = new ShopItem("InfraUneasiness55", "a_0000000000000000030", 5, .7f);
				
				modeTwoLimits = new int[rows];
				modeTwoLimits[0] = 20;
				for(loopIndex = 1; loopIndex < rows; loopIndex++){
					modeTwoLimits[loopIndex] = 1000/(loopIndex+2);
				}
				
				modeTwoCosts = new int[modeTwoItems.length];
				for(loopIndex = 0; loopIndex < modeTwoCosts.length; loopIndex++){
					modeTwoCosts[loopIndex] = modeTwoItems[loopIndex].cost;
				}
				
			}
			break;
		// Any table number other than 1 or 2, including 0 or negative values, builds or keeps the
		// third table.
		default:
			if(modeThreeItems == null){
				// The smallest table, with 16 rows.
				modeThreeItems = new ShopItem[16];
				
				modeThreeItems[0] = new ShopItem("SaucyTerminator62", "a_0000000000000000421", 4, 1f);
				modeThreeItems[1] = new ShopItem("NimbleSink51", "a_0000000000000000001", 20, .94f);
				modeThreeItems[2] = new ShopItem("NewestMelody46", "a_0000000000000000002", 5, .83f);
				modeThreeItems[3] = new ShopItem("StingyTone53", "a_0000000000000000422", 21, .83f);
				modeThreeItems[4] = new ShopItem("FatedStudio47", "a_0000000000000000004", 5, .72f);
				modeThreeItems[5] = new ShopItem("DueArch53", "a_0000000000000000423", 3, .7f);
				modeThreeItems[6] = new ShopItem("FlippantBasketball66", "a_0000000000000000424", 1, .65f);
				modeThreeItems[7] = new ShopItem("SinisterBunny19995", "a_0000000000000000007", 3, .54f);
				modeThreeItems[8] = new ShopItem("UncultivatedDome60", "a_0000000000000000008", 20, .52f);
				modeThreeItems[9] = new ShopItem("CommemorativeArrow58", "a_0000000000000000425", 4, .51f);
				modeThreeItems[10] = new ShopItem("UntrueResidence70", "a_0000000000000000426", 3, .46f);
				modeThreeItems[11] = new ShopItem("AssurredTavern56", "a_0000000000000000011", 2, .34f);
				modeThreeItems[12] = new ShopItem("RoyalTooth85", "a_0000000000000000428", 1, .25f);
				modeThreeItems[13] = new ShopItem("FaultlessRobe837", "a_0000000000000000000", 2, .1f);
				modeThreeItems[14] = new ShopItem("UnrelatedAtom49", "a_0000000000000000001", 2, .1f);
				modeThreeItems[15] = new ShopItem("InfraUneasiness55", "a_0000000000000000030", 5, 0.5f);
				
				modeThreeLimits = new int[rows];
				// Limits follow the same rule as the other two tables, so for an equal row count
				// all three limits arrays hold the same values.
				modeThreeLimits[0] = 20;
				for(loopIndex = 1; loopIndex < rows; loopIndex++){
					modeThreeLimits[loopIndex] = 1000/(loopIndex+2);
				}
				
				modeThreeCosts = new int[modeThreeItems.length];
				// Costs again follow item order; for example index 1 holds 20 from the row at
				// index 1.
				for(loopIndex = 0; loopIndex < modeThreeCosts.length; loopIndex++){
					modeThreeCosts[loopIndex] = modeThreeItems[loopIndex].cost;
				}
				
			}
			break;
		}
	}
}
