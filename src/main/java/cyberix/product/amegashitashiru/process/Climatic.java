/*
 * Rolls seasonal weather for six regions on every run, re-queuing itself first. When time modulo
 * SEASONS is 0, the weather traits are cleared from every province. At 1, each region may get
 * drought or, failing that, rain with possible floods; at 3, it may get snow. Each chance is a
 * percentage read from resources, and regions are matched to provinces by name through their index
 * into regionNames.
 */
package cyberix.product.amegashitashiru.process;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;

public final class Climatic extends Process {
	private final int[] drought = new int[6];
	private final int[] rainy = new int[6];
	private final int[] snow = new int[6];
	private final int floodNormal, floodBanked;
	
	/**
	 * Only the first six entries of each resource array are read, one per region.
	 */
	Climatic() {
		for (int i = 0; i < 6; i++) {
			this.drought[i] = Game.resources().getIntArray(R.array.drought)[i];
			this.rainy[i] = Game.resources().getIntArray(R.array.rainy)[i];
			this.snow[i] = Game.resources().getIntArray(R.array.snow)[i];
		}
		floodNormal = Game.resources().getInteger(R.integer.floodNormal);
		floodBanked = Game.resources().getInteger(R.integer.floodBanked);
	}
	
	@Override public void process() {
		repush();
		if (time % SEASONS == 0) {
			for (final Province province : Province.provinces) {
				province.removeTrait(R.string.traitDrought);
				province.removeTrait(R.string.traitRainy);
				province.removeTrait(R.string.traitSnow);
				province.removeTrait(R.string.traitFlood);
			}
		}
		else if (time % SEASONS == 1) {
			for (int regionIndex = 0; regionIndex < drought.length; regionIndex++) {
				// nextInt(100) < p holds for p of the 100 values, so p is a percent chance. Rain
				// is rolled only when drought fails: drought 20 and rainy 50 give 0.8 × 0.5 = 40%
				// rain.
				if (Game.random.nextInt(100) < drought[regionIndex]) {
					final String region = Game.resources().getStringArray(R.array.regionNames)[regionIndex];
					for (final Province province : Province.provinces) {
						if (province.getRegionName().equals(region)) {
							province.addTrait(R.string.traitDrought);
						}
					}
					Text.map("REGION", region);
					Game.postMessage(null, Text.get(R.string.reportDrought));	
				}
				else if (Game.random.nextInt(100) < rainy[regionIndex]) {
					final String region = Game.resources().getStringArray(R.array.regionNames)[regionIndex];
					for (final Province province : Province.provinces) {
						if (province.getRegionName().equals(region)) {
							province.addTrait(R.string.traitRainy);
							// Floods are rolled per province, and a flood removes the bank, so
							// that province uses floodNormal in later rainy seasons. Only
							// important provinces get a flood report, though every flooded one
							// gets the trait.
							final int floodChance = province.hasTrait(R.string.traitBank) ? floodBanked : floodNormal;
							if (Game.random.nextInt(100) < floodChance) {
								if (province.isImportant()) {
									Text.map("PROVINCE", province);
									Game.postMessage(null, Text.get(R.string.reportFlood));
								}
								province.addTrait(R.string.traitFlood);
								province.removeTrait(R.string.traitBank);
							}
						}
					}
					Text.map("REGION", region);
					Game.postMessage(null, Text.get(R.string.reportRainy));
				}
			}
		}
		else if (time % SEASONS == 3) {
			for (int regionIndex = 0; regionIndex < drought.length; regionIndex++) {
				if (Game.random.nextInt(100) < snow[regionIndex]) {
					final String region = Game.resources().getStringArray(R.array.regionNames)[regionIndex];
					for (final Province province : Province.provinces) {
						if (province.getRegionName().equals(region)) {
							province.addTrait(R.string.traitSnow);
						}
					}
					Text.map("REGION", region);
					Game.postMessage(null, Text.get(R.string.reportSnow));
				}
			}
		}
	}
}
