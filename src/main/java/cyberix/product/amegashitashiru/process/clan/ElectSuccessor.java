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

/** 후계자선거 */
// * 변수 0 : 유력자
public final class ElectSuccessor extends Action {

	/** {@boolean} 보이기 */
	boolean visible = false;
	/** (int) 의결 색인 */
	int index = -1;
	/** 후보들 */
	final ArrayList<Object> candidates = new ArrayList<Object>();
	/** 의결자들 */
	final ArrayList<Man> voters = new ArrayList<Man>();
	/** 의결들 */
	final ArrayList<Man> votes = new ArrayList<Man>();
	/** 아당 의결자 */
	Man voter;
	
	/** 생성자 */
	public ElectSuccessor() {
		super(R.string.actionElectSuccessor, R.string.groupClan);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#calculate()
	 */
	@Override
	public synchronized float calculate() {
		// This assigns the liege to object0 as a side effect. The election is possible only once
		// the liege is dead.
		final Man liege = Main.main.agent.getLiege();
		// 주군이 없거나 생존해 있으면
		if ((object0 = liege) == null || liege.isAlive())
			return Float.NEGATIVE_INFINITY;
		// 에이전트의 후계자 가능성 반환
		else
			return AIclan.succession(Main.main.agent, liege, (Object) null);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#calculate()
	 */
	@Override
	public float calculate(final Actor actor, final Object liege, final Object candidate, final Object nil) {
		float preference;
		if (actor == null) {
			preference = ((Man) liege).isAlive() ? Float.NEGATIVE_INFINITY : 0f;
		} else {
			// 선호도 갱신
			preference = AIclan.succession(actor, (Man) liege, candidate);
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
		// The liege is read from the agent on every step, so the agent must keep the same liege
		// for the whole vote.
		final Man liege = Main.main.agent.getLiege();
		if (index == -1) {
			// 후보들 결정
			candidates.clear(); 
			liege.getAppointSuccessorTargets(candidates);
			candidates.add(R.string.abstinateElectSuccessor);
			// 의결자들 결정
			liege.getAdvisors(voters, 0);
			// getAdvisors ends with his guardian, who for a dead man is he himself; he votes only if
			// no one else can.
			if (voters.size() > 1)
				voters.remove(liege);
			// 의결들 초기화
			votes.clear();
			// 의결 색인 설정
			index = 0;
			// 보이기 결정
			visible = voters.contains(Man.pc());
			// 보이면 텍스트
			if (visible) {
				Text.set(Main.main.agent, liege);
				Game.postMessage(Main.main.agent, Text.get(R.string.moveElectSuccessor));
			}
		} else {
			// 의결자 결정
			voter = voters.get(index);
			// PC가 아니면 자동 의결
			if (voter != Man.pc()) {
				// 선호도 처리
				final ArrayList<Object> candidates = this.candidates;
				float preference = Float.NEGATIVE_INFINITY;
				Object successor = null;
				// 후보들 순회
				for (int i = 0, length = candidates.size(); i < length; ++i) {
					final Object _successor = candidates.get(i);
					final float _preference = calculate(voter, object0, _successor, null);
					if (_preference > preference) {
						preference = _preference;
						successor = _successor;
					}
				}
				// 의결추가
				votes.add(successor instanceof Integer ? null : (Man) successor);
				// 보이면 텍스트
				if (visible && successor instanceof Man) {
					Text.set(voter, liege);
					Text.map("SUCCESSOR", successor);
					// 동조자 텍스트매핑
					final int approverIndex = votes.indexOf(successor);
					if (approverIndex != -1 && approverIndex != index)
						Text.map("APPROVER", voters.get(approverIndex));
					else
						Text.map("APPROVER", null);
					// 텍스트 종료
					Game.postMessage(voter, Text.get(R.string.voteElectSuccessor));
				}
			// PC이면 수동 의결. His vote comes in through select, and this step then runs again
			// for him and moves on, so the tally never runs before it.
			} else if (votes.size() == index) {
				// 작동자 설정
				Game.setTag(this);
				// 선택지들 설정
				Game.setOptions(candidates);
				return;
			}
			// 다음 의결자로 이동
			++index;
			// 최종 순회완료 시
			if (index == voters.size()) {
				// 제거
				remove();
				// 색인 초기화
				index = -1;
				// 지지도 색인
				final ArrayList<Object> candidates = this.candidates;
				// There is one slot per Man candidate. The trailing abstain entry is left out, and
				// null votes are not counted.
				final int[] votesCount = new int[candidates.size() - 1];
				// 의결들 참조
				final ArrayList<Man> votes = this.votes;
				final int length = votes.size();
				// 의결들 순회
				for (int i = 0; i < length; ++i)
                    if (votes.get(i) != null)
        				++votesCount[candidates.indexOf(votes.get(i))];
				// 최고투표수, 색인
				int votesCountFirst = 0, votesCountFirstIndex = -1;
				// 차점투표수, 색인
				int votesCountSecond = 0, votesCountSecondIndex = -1;
				// 의결실패 여부
				boolean failed = false;
				// 지지도 순회
				for (int i = 0; i < votesCount.length; ++i)
					// 최초입수 또는 최고투표수 갱신 시
					if (votesCount[i] > votesCountFirst) {
						// This keeps the top two counts, and the election fails as soon as a third
						// Man has any vote or no Man has one. Counts 2,1,0 give a successor and a
						// pretender, while 1,1,1 fails. On a tie such as 2,2 the earlier candidate
						// ranks first. Later, a runner-up who is himself a voter and voted for the
						// leader cancels the war.
						if (votesCountSecond > 0)
							failed = true;
						// 한차례씩 이동
						votesCountSecond = votesCountFirst;
						votesCountSecondIndex = votesCountFirstIndex;
						votesCountFirst = votesCount[i];
						votesCountFirstIndex = i;
					} else if (votesCount[i] > votesCountSecond) {
						if (votesCountSecond > 0)
							failed = true;
						votesCountSecond = votesCount[i];
						votesCountSecondIndex = i;
					// 의결실패 판정
					} else if (votesCount[i] != 0)
						failed = true;
				// Man에 대한 투표가 없는 경우
				if (votesCountFirst == 0)
					failed = true;
				// 의결실패 아니고 차점확정 시
				if (!failed && votesCountSecond != 0)
					// 차점이 추대한 대상자에게 최고점자가 추대됨
					if (voters.contains(candidates.get(votesCountSecondIndex)) &&
						votes.get(voters.indexOf(candidates.get(votesCountSecondIndex))) == candidates.get(votesCountFirstIndex))
						// 내전이 돌입되지 않음
						votesCountSecond = 0;
				// 보이면
				if (visible) {
					// (PC의)최종 의결 텍스트매핑
					// 문맥2 : 의결실패
					if (failed) {
						Text.set(Main.main.agent, liege);
						Game.postMessage(Main.main.agent, Text.get(R.string.finishElectSuccessor3));
					// 문맥3 : 내전돌입
					} else if (votesCountSecond > 0) {
						// Man 매핑
						Text.map("PRETENDER", candidates.get(votesCountSecondIndex));
						Text.map("SUCCESSOR", candidates.get(votesCountFirstIndex));
						// 차점 문맥
						Man pretender = voters.get(votes.indexOf(candidates.get(votesCountSecondIndex)));
						Text.set(pretender, liege);
						Game.postMessage(pretender, Text.get(R.string.finishElectSuccessor2));
						// 최고점 문맥
						Man successor = voters.get(votes.indexOf(candidates.get(votesCountFirstIndex)));
						Text.set(successor, liege);
						Game.postMessage(successor, Text.get(R.string.finishElectSuccessor1));
					// 문맥1 : 단순추대
					} else {
						Text.set(Main.main.agent, liege);
						Text.map("SUCCESSOR", candidates.get(votesCountFirstIndex));
						Game.postMessage(Main.main.agent, Text.get(R.string.finishElectSuccessor1));
					}
				}
				// 의결이 실패하지 않았으면
				if (!failed) {
					// 내전 돌입 시 내전소문 제작
					if (votesCountSecond > 0 && liege.isImportant()) {
						Text.map("INHERITEE", liege);
						Text.map("SUCCESSOR", candidates.get(votesCountFirstIndex));
						Text.map("PRETENDER", candidates.get(votesCountSecondIndex));
						Game.postMessage(null, Text.get(R.string.reportSuccessionWar));
					}
					// 당선자 후계
					((Man) candidates.get(votesCountFirstIndex)).succeedTo(liege);
					// 당선자의 당선가능성
					final Man successor = (Man) candidates.get(votesCountFirstIndex);
					// The successor is scored after succeeding, with AI.internal set only for this
					// call. His backers are rewarded and the other non-abstaining voters are
					// penalised.
					AI.internal = true;
					final float successorPreference = AIclan.succession(successor, (Man) object0, successor);
					AI.internal = false;
					// 당선자에 대한 찬반들 보상/응징
					for (int i = 0; i < this.votes.size(); ++i)
						// 당선자에게 투표했으면
						if (this.votes.get(i) == successor)
							// 보상
							successor.impress(voters.get(i), successorPreference);
						// 기권이 아니면
						else if (this.votes.get(i) != null)
							// 응징
							successor.impress(voters.get(i), -successorPreference);
					// 차석이 있으면
					if (votesCountSecond > 0) {
						// 차석의 당선가능성
						final Man pretender = (Man) candidates.get(votesCountSecondIndex);
						AI.internal = true;
						final float pretenderPreference = AIclan.succession(pretender, (Man) object0, pretender);
						AI.internal = false;
						// 차석에 대한 찬반들 보상/응징
						for (int i = 0; i < this.votes.size(); ++i)
							// 차석에게 투표했으면
							if (this.votes.get(i) == pretender)
								// 보상
								pretender.impress(voters.get(i), pretenderPreference);
							// 기권이 아니면
							else if (this.votes.get(i) != null)
								// 응징
								pretender.impress(voters.get(i), -pretenderPreference);
						// 역사서에 내전터짐 쓰기
						// ElectSuccessorWar : 선대 후대 차대
						History.write("ElectSuccessorWar");
						// The history record order is predecessor, successor, pretender.
						History.write(liege.id);
						History.write(successor.id);
						History.write(pretender.id);
						// 차대가 모든 영지들을 방기
						pretender.doVassalageTo(null);						
						// 차대의 지지자들이 차대에게 신종
						History.write("[");
						// The pretender has already given up his fiefs, so each of his backers
						// except himself swears to him here. If he still holds no provinces
						// afterwards he goes into exile. length is the vote count taken before the
						// tally.
						for (int i = 0; i < length; ++i) {
							final Man voter = voters.get(i);
							if (votes.get(i) == pretender && voter != pretender) {
								voter.doVassalageTo(pretender);
								History.write(voter.id);
							}
						}
						History.writeln("]");
						// 차대의 신종이 없는 경우
						if (!pretender.hasProvinces())
							// 차대 망명
							pretender.exile();
						// 차대와 당선자가 직접교전이 아닌 경우
						if (pretender.isAtDirectWarWith((Man) candidates.get(votesCountFirstIndex)) == false)
							// 차대와 당선자 간 교전선포
							pretender.declareWarAgainst((Man) candidates.get(votesCountFirstIndex));
					// 차석이 없으면
					} else {
						// 역사서에 후계자선출 쓰기
						// ElectSuccessor : 선대 후대
						History.write("ElectSuccessor");
						History.write(liege.id);
						History.writeln(successor.id);
					}
				}
			}
		}
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#select()
	 */
	@Override
	public void select(final Object result) {
		// 기권일 경우
		if (result == null)
			push();
		// Man일 경우
		else
			votes.add(result instanceof Man ? (Man) result : null);
		// After a vote the process loop resumes with the next voter.
		start();
	}

	/** 후계자선출 */
	public static final ElectSuccessor electSuccessor = new ElectSuccessor();
	
}
