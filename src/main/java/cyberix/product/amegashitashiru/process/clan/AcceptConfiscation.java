/*
 * Decides whether a vassal accepts having his lands reshaped into a given fief, then applies it.
 * With no actor, calculate only checks feasibility. With an actor, it scores the proposal through
 * AIclan.enfeoffment, passing liege before vassal. execute and retract post a report when either
 * party is important, with execute also removing the pending advice from the vassal before
 * applying acceptConfiscation. map rebuilds the shared addition and reduction lists used by those
 * reports.
 */
package cyberix.product.amegashitashiru.process.clan;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AIclan;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Adviced;

/** 영지몰수수락 */
// * 변수 0 : 가신
// * 변수 1 : 주군
// * 변수 2 : 신종지
public final class AcceptConfiscation extends Adviced {
	
	AcceptConfiscation() {
		super("AcceptConfiscation", 0, ADVICED_BY_CLAN);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#calculate()
	 */
	@Override
	public float calculate(final Actor actor, final Object vassal, final Object liege, final Object fief) {
		if (actor == null) {
			// 모든 영지의 영주가 가신 또는 주군일 때 가능
			final ArrayList<?> provinces = (ArrayList<?>) fief;
			// Every province in the fief must already belong to the vassal or the liege; one held
			// by anyone else rules the proposal out. An empty fief passes and scores 0.
			for (int i = 0, length = provinces.size(); i < length; ++i)
				if (((Province) provinces.get(i)).getRuler() != vassal &&
					((Province) provinces.get(i)).getRuler() != liege)
					return Float.NEGATIVE_INFINITY;
			return 0f;
		} else
			return AIclan.enfeoffment(actor, (Man) liege, (Man) vassal, (ArrayList<Province>) fief);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Adviced#execute()
	 */
	@Override
	public void execute() {
		// map runs only on this branch, so addition and reduction are refreshed just before the
		// report that names them.
		if (((Man) object0).isImportant() || ((Man) object1).isImportant()) {
			map();
			Game.postMessage(null, Text.get(R.string.reportConfiscationAccepted));
		}
		if (visible) {
			Text.set(advisor, advisor.getLiege());
			Game.postMessage(advisor, Text.get(R.string.executeAcceptConfiscation));
		}
		((Man) object0).remove(this, object0, object1, object2);
		((Man) object0).acceptConfiscation((Man) object1, (ArrayList<Province>) object2);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Adviced#retract()
	 */
	@Override
	public void retract() {
		if (((Man) object0).isImportant() || ((Man) object1).isImportant()) {
			map();
			Game.postMessage(null, Text.get(R.string.reportConfiscationRefused));
		}
		super.retract();
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#map()
	 */
	@Override
	public void map() {
		Text.map("LIEGE", object1);
		Text.map("VASSAL", object0);
		Text.map("ADDITION", addition);
		Text.map("REDUCTION", reduction);
		// 추가지와 감소지 계산
		addition.clear();
		reduction.clear();
		final Man vassal = (Man) object0;
		final ArrayList<Province> fief = (ArrayList<Province>) object2;
		// Addition holds fief provinces the vassal does not yet rule, and reduction holds his
		// provinces left out of the fief. For example, if the vassal holds A and B and the fief is
		// A and C, addition is C and reduction is B.
		for (int i = 0, length = fief.size(); i < length; ++i) {
			final Province province = fief.get(i);
			if (province.getRuler() != vassal)
				addition.add(province);
		}
		for (int i = 0, length = vassal.getProvincesSize(); i < length; ++i) {
			final Province province = vassal.getProvince(i);
			if (!fief.contains(province))
				reduction.add(province);
		}
	}

	/** 추가 영지들 */
	private final ArrayList<Province> addition = new ArrayList<Province>();
	/** 감소 영지들 */
	private final ArrayList<Province> reduction = new ArrayList<Province>();

	/** 영지몰수수락 */
	public static final AcceptConfiscation acceptConfiscation = new AcceptConfiscation();

}
