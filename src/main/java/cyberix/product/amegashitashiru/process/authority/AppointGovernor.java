/*
 * Lets an emperor or shogun name the governor of a province. getObjects1 and getObjects2 offer the
 * governments and their candidates, and calculate checks feasibility or scores the choice for the
 * AI. execute replaces the holder, then makes the relatives of the outgoing and incoming governors
 * revise their view of the appointer. An emperor sets the kokushi post and a shogun the shugo
 * post; a man with both traits takes the emperor branch.
 */
package cyberix.product.amegashitashiru.process.authority;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIpolitics;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Province.Government;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.object.Trait;
import cyberix.product.amegashitashiru.process.Adviced;
import cyberix.product.amegashitashiru.process.Main;

public final class AppointGovernor extends Adviced {
	
	public static final AppointGovernor appointGovernor = new AppointGovernor();
	
	public AppointGovernor() {
		super("AppointGovernor", R.string.groupClan, ADVICED_BY_CLAN);
	}
	
	public ArrayList<Object> getObjects1(ArrayList<Object> list) {
		// The list is cleared first, so a man with neither EMPEROR nor SHOGUN gets it back empty
		// and no government is offered.
		list.clear();
		
		// 将軍
		Man shogun = (Man) object0;
		
		if (shogun.hasTrait(Trait.EMPEROR) || shogun.hasTrait(Trait.SHOGUN)) {
			for (Government government : Government.governments)
				list.add(government);
			
			return list;
		}
		else {
			return list;
		}
	}
	
	/**
	 * Candidates depend on the government chosen in object1, so this is asked after getObjects1.
	 */
	public ArrayList<Object> getObjects2(ArrayList<Object> list) {
		// 将軍
		return ((Man) object0).getAppointGovernorTargets(list, (Government) object1);
	}
	
	public float calculate(Actor actor, Object object1, Object object2, Object object3) {
		// Feasibility check
		if (actor == null) {
			// 将軍
			Man shogun = (Man) object1;
			
			// Only the appointer's title and that both men are alive are checked here.
			return
				shogun.isAlive()
				// 将軍以上
				&& (shogun.hasTrait(Trait.EMPEROR.intValue()) || shogun.hasTrait(Trait.SHOGUN.intValue()))
				&& ((Man) object3).isAlive() ?
						0 :
						Float.NEGATIVE_INFINITY;
		}
		// AI
		else {
			// AI
			return
				AIpolitics.government(actor, (Man) object1, (Man) object3, (Government) object2)
				+ AI.influences(actor, this, object1, object2, object3);
		}
	}
	
	public void map() {
		// 将軍
		Text.map("TITULAR", object0);
		Text.map("GOVERNMENT", Game.resources().getStringArray(R.array.provinceNames)[((Government) object1).province]);
		// Read before execute changes the post, so DISMISSED names the outgoing holder. execute
		// allows that holder to be null when the post was vacant.
		Text.map("DISMISSED", ((Man) object0).hasTrait(Trait.EMPEROR) ? Province.getKokushi(((Government) object1).province) : Province.getShugo(((Government) object1).province));
		Text.map("APPOINTEE", object2);
	}
	
	public void execute() {
		map();
		Game.postMessage(null, Text.get(R.string.reportAppointGovernor));
		
		if (visible) {
			Text.set(Main.main.agent, Main.main.agent);
			Game.postMessage(Main.main.agent, Text.get(R.string.executeAppointGovernor));
		}
		
		Man shogun = (Man) object0;
		Man appointee = (Man) object2;
		Government government = (Government) object1;
		
		// Previous governor
		Man oldOfficer;
		
		// Appoint
		if (shogun.hasTrait(Trait.EMPEROR)) {
			oldOfficer = Province.getKokushi(government.province);
			Province.setKokushi(government.province, appointee);
		} else {
			oldOfficer = Province.getShugo(government.province);
			Province.setShugo(government.province, appointee);
		}
		
		// Relatives of both governors react to the appointer
		AI.internal = true;
		// Man.relatives is static and shared, so it is cleared before both setRelatives calls fill
		// it. The old governor is skipped when the post was vacant.
		Man.relatives.clear();
		if (oldOfficer != null)
			oldOfficer.setRelatives();
		appointee.setRelatives();
		for (Actor actor : Man.relatives)
			actor.impress(shogun, AIpolitics.government(actor, shogun, appointee, government));
		AI.internal = false;
		
		// 履歴
		History.write("Governor");
		// The record holds Governor, the appointer id, the appointee id and the province name.
		History.write(shogun.id);
		History.write(appointee.id);
		History.writeln(Game.resources().getStringArray(R.array.provinceNames)[government.province]);
	}
}
