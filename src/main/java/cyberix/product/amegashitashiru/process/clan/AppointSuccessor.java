/*
 * Runs a turn-by-turn council in which a titular's advisors vote on his successor. The first
 * process call sets up candidates, voters and visibility. Each later call takes one voter: AI
 * voters pick their best-scoring candidate, while the player gets the candidates as options and
 * answers through select. Only the last voter's vote decides, either nominating a successor or
 * costing the agent 10 prestige. Supporters and opponents of the chosen candidate are then
 * impressed up or down.
 */
package cyberix.product.amegashitashiru.process.clan;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.History;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AI;
import cyberix.product.amegashitashiru.object.AIclan;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Main;

/** 후계자지명 */
// * 변수 0 : 유력자
public final class AppointSuccessor extends Action {
	
	/** {@boolean} 보이기 */
	private boolean visible;
	/** (int) 의결 색인 */
	int index = -1;
	/** 후보들 */
	final ArrayList<Object> candidates = new ArrayList<Object>();
	/** 의결자들 */
	final ArrayList<Man> voters = new ArrayList<Man>();
	/** 의결들 */
	final ArrayList<Man> votes = new ArrayList<Man>();
	/** 아당(Man) 의결자 */
	Man voter;	
	
	/** 생성자 */
	public AppointSuccessor() {
		super(R.string.actionAppointSuccessor, R.string.groupClan);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#calculate()
	 */
	@Override
	public synchronized float calculate() {
		// Clearing the other slots scores the action on the titular alone, with no candidate
		// chosen.
		object1 = null;
		object2 = null;
		return AIclan.succession(Main.main.agent, (Man) object0, (Object) null) + AI.influences(Main.main.agent, this, object0, object1, object2);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#calculate()
	 */
	@Override
	public float calculate(final Actor actor, final Object titular, final Object candidate, final Object nil) {
		float preference = Float.NEGATIVE_INFINITY;
		// With no actor, only feasibility is checked: a child titular, a dead titular or a dead
		// candidate rules the action out.
		if (actor == null)
			preference = ((Man) titular).hasTrait(R.string.traitChild) || ((Man) titular).isAlive() == false ||
				candidate instanceof Man && !((Man) candidate).isAlive() ? Float.NEGATIVE_INFINITY : 0f;
		else {
			// 선호도 갱신
			preference = AIclan.succession(actor, (Man) titular, candidate);
			// 의결자들과 의결들 참조
			final ArrayList<Man> voters = this.voters;
			final ArrayList<Man> votes = this.votes;
			// 의결들 순회
			for (int i = 0, length = votes.size(); i < length; ++i)
				// 기권/추정후계자 영향력 합산
				if (candidate instanceof Integer && votes.get(i) == null || candidate instanceof Man &&
					votes.get(i) == candidate)
					preference += AI.influence(actor, voters.get(i), (Man) actor);
		}
		return preference;
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#process()
	 */
	@Override
	public synchronized void process() {
		// An index of -1 marks that setup has not run yet; after the last voter it is reset to -1.
		if (index == -1) {
			((Man) object0).getAppointSuccessorTargets(candidates);
			// The abstain choice is the Integer resource id. This is why candidates and votes are
			// tested with instanceof Integer and Man throughout.
			candidates.add(R.string.abstinateAppointSuccessor);
			index = 0;
			// 의결자들 결정
			((Man) object0).getAdvisors(voters, 0);
			// 보이기 결정
			visible = Main.main.agent == Man.pc() || object0 == Man.pc() || voters.contains(Man.pc());
			// 의결들 초기화
			votes.clear();
			// 의결자들이 하나뿐이 아니면 의결 개시
			if (voters.size() != 1) {
				voter = Main.main.agent;
				counsel();
			}
		} else {
			// 의결자 결정
			voter = voters.get(index);
			// PC가 아니면 자동 의결
			if (voter != Man.pc()) {
				final ArrayList<Object> candidates = this.candidates;
				float preference = Float.NEGATIVE_INFINITY;
				Object candidate = null;
				// 후보들 순회
				for (int i = 0, length = candidates.size(); i < length; ++i) {
					final Object _candidate = candidates.get(i);
					final float _preference = calculate(voter, object0, _candidate, null);
					// The strict comparison keeps the earliest candidate on ties. If every score
					// is negative infinity, the candidate stays null, and vote treats that like an
					// abstention.
					if (_preference > preference) {
						preference = _preference;
						candidate = _candidate;
					}
				}
				// 최선 후보에게 의결
				vote(candidate);
			// PC이면 수동 의결
			} else {
				// 작동자 설정
				Game.setTag(this);
				// 선택지들 설정
				Game.setOptions(candidates);
			}
			// 다음 의결자로 이동
			++index;
			// 의결자들 순회완료 시
			if (index == voters.size()) {
				// 의결 색인 초기화
				index = -1;
				// 제거
				remove();
			}
		}
	}

	public void counsel() {
		if (visible) {
			Text.map("TITULAR", object0);
			Text.map("SUCCESSOR", ((Man) object0).getSuccessor());
			Text.set(voter, (Man) object0);
			Game.postMessage(voter, Text.get(R.string.counselAppointSuccessor));
		}
	}

	public void vote(final Object candidate) {
		// Only the voter in the last position settles the outcome. Earlier voters just append to
		// votes. With a single voter, no counsel is posted and his first turn decides directly.
		if (voters.indexOf(voter) == voters.size() - 1) {
			// 논고
			if (visible) {
				Text.map("VOTED", candidate instanceof Integer ? null : candidate);
				Text.set(Main.main.agent, (Man) object0);
				Game.postMessage(voter, Text.get(R.string.decideAppointSuccessor));
			}
			// Man이면
			if (candidate instanceof Man)
				// 후세자 추천
				((Man) object0).nominateSuccessor((Man) candidate);
			// 기권이면
			else
				// 위광 감소
				Main.main.agent.changePrestige(-10);
			// Man이면
			if (candidate instanceof Man) {
				// 논고가 생각하는 후계자 가능성
				AI.internal = true;
				final float impression = AIclan.succession((Man) candidate, (Man) object0, (Man) candidate);
				AI.internal = false;
				// 의결들 및 의결자들 참조
				final ArrayList<Man> votes = this.votes;
				// Votes already include the final choice here, so the last voter is judged too.
				// Voters who chose the candidate gain the impression value, those who chose
				// someone else lose it, and null abstentions are untouched.
				final ArrayList<Man> voters = this.voters;
				// 의결 추가
				this.votes.add((Man) candidate);
				// 의결들 순회
				for (int i = 0, length = votes.size(); i < length; ++i)
					// 해당 유력자가 해당 후세자로 결정되면
					if (votes.get(i) == candidate)
						// 찬성들 보상
						((Man) candidate).impress(voters.get(i), impression);
					// 기권이 아니면
					else if (votes.get(i) != null)
						// 반대들 응징
						((Man) candidate).impress(voters.get(i), -impression);
				// Man이면
				if (candidate instanceof Man) {
					// 역사서에 후세자지명 기록
					History.write("AppointSuccessor");
					History.write(((Man) object0).id);
					History.writeln(((Man) candidate).id);
				}
			}
		} else {
			// 논고
			if (visible) {
				Text.map("VOTED", candidate instanceof Integer ? null : candidate);
				// APPROVER names the earliest voter who already chose this same candidate, if any.
				final int approverIndex = votes.indexOf(candidate);
				if (candidate instanceof Man && approverIndex != -1)
					Text.map("APPROVER", voters.get(approverIndex));
				else
					Text.map("APPROVER", null);
				Text.set(voter, (Man) object0);
				Game.postMessage(voter, Text.get(R.string.voteAppointSuccessor));
			}
			// 기권이면
			if (candidate instanceof Integer)
				votes.add(null);
			else
				votes.add((Man) candidate);
		}
	}
	
	/**
	 * @see cyberix.product.amegashitashiru.process.Action#select()
	 */
	@Override
	public void select(final Object result) {
		// A null answer from the player pushes the action back. Otherwise his choice is recorded
		// as this voter's vote and processing resumes.
		if (result == null)
			push();
		else
			vote(result);
		cyberix.product.amegashitashiru.process.Process.start();
	}
	
	/**
	 * @see cyberix.product.amegashitashiru.process.Action#map()
	 */
	@Override
	public void map() {
		Text.map("TITULAR", object0);
	}

	/** 후세자지명 */
	public static final AppointSuccessor appointSuccessor = new AppointSuccessor();

}
