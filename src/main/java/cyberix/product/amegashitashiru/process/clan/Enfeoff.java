package cyberix.product.amegashitashiru.process.clan;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.AIclan;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Main;

/** 신종 */
// * 변수 0 : 유력자
// * 변수 1 : 가신
// * 변수 2 : 신종지 (Province)
public final class Enfeoff extends Action {

	/** (ArrayList<Province>) 신종지 */
	final ArrayList<Province> fief;
	/** (ArrayList<Province>) 추가지 */
	private final ArrayList<Province> addition = new ArrayList<Province>();
	/** (ArrayList<Province>) 감소지 */
	private final ArrayList<Province> reduction = new ArrayList<Province>();
	/** (int) 주군의 첫 영지를 제외한 영지 수 */
	private int demesneSize;
	/** (ArrayList<Province>) 영역행렬 */
	private final ArrayList<Province> matrix = new ArrayList<Province>();
	/** (ArrayList<Province>) 선출영지안 */
	private final ArrayList<Province> temporary = new ArrayList<Province>();
	
	/**
	 * @see cyberix.product.amegashitashiru.process.Action#Action
	 */
	public Enfeoff() {
		// object2 and fief are the same list, so editing fief changes the action's third argument.
		super(R.string.actionEnfeoff, R.string.groupClan);

		// 변수 생성
		object2 = fief = new ArrayList<Province>();
	}

	public boolean contains(final Province province) {
		return fief.contains(province);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#getObjects1(ArrayList<Object>)
	 */
	@Override
	public ArrayList<Object> getObjects1(final ArrayList<Object> objects) {
		return ((Man) object0).getEnfeoffTargets(objects);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#calculate()
	 */
	@Override
	public float calculate() {
		// matrix holds the liege's provinces except his first, which never enters an offer,
		// followed by the current vassal's provinces. Bit k of a mask selects matrix.get(k).
		synchronized (this) {
			// 가신들
			ArrayList<Object> vassals = list1;
			// 선호도 초기화
			float preference = Float.NEGATIVE_INFINITY;
			// 영역행렬
			final ArrayList<Province> matrix = this.matrix;
			matrix.clear();
			// 신종자
			final Man liege = (Man) object0;
			// 신종자의 영지 수
			demesneSize = liege.getProvincesSize() - 1;
			// 신종자의 영지를 추가
			for (int i = 0; i < demesneSize; ++i)
				matrix.add(liege.getProvince(i + 1));
			// 가신의 선정
			vassals = getObjects1(vassals);
			// 선출할 가신의 수
			final int vassalsSize = vassals.size();
			// 선출영지안
			final ArrayList<Province> temporary = this.temporary;
			// 계산
			for (int i = 0; i < vassalsSize; ++i) {
				// 영지 제거
				for (int j = matrix.size() - 1; j >= demesneSize; --j)
					matrix.remove(j);
				// 미선택지계산 초기화
				int vassalUnchecked = 0;
				// 선택된 Man (노구)
				final Man vassal = (Man) vassals.get(i);
				// 선택된 Man의 영지를 추가하며 미선택지계산
				for (int j = vassal.getProvincesSize() - 1; j >= 0; --j) {
					// Each vassal's provinces replace the previous vassal's, after the matrix is
					// cut back to demesneSize entries.
					matrix.add(vassal.getProvince(j));
					// vassalUnchecked is the mask of exactly the vassal's own provinces, meaning
					// no change, and it is skipped. For example, a liege with 3 provinces and a
					// vassal with 2 give demesneSize 2, a matrix of 4 and a mask of 4+8=12.
					vassalUnchecked += Math.pow(2, demesneSize + j);
				}
				// 선택지
				final int vassalChecks = (int) Math.pow(2, matrix.size());
				// 선택지 순회
				for (int j = 0; j < vassalChecks; ++j)
					// 선택 유효 판정
					if (j != vassalUnchecked && Integer.bitCount(j) <= (1 + matrix.size()) / 2 &&
						 j != Math.pow(2, vassal.getProvincesSize()) - 1) {
						// 선출영지부터 초기화
						temporary.clear();
						// 선택지 분해
						int selection = j, k = 0;
						// An offer holds at most half the pool rounded up, so a pool of 4 allows
						// at most 2. All 2^n masks are tried, so the cost doubles with each
						// province, and for n of 31 or more the int cast of the mask count
						// saturates.
						while (selection > 0) {
							if (selection % 2 == 1)
								temporary.add(matrix.get(k));
							selection /= 2;
							++k;
						}
						// 선호도 계산
						final float _preference = calculate(Main.main.agent, liege, vassal, temporary);
						// 선호도 갱신 시
						if (_preference > preference) {
							// Strict > keeps the first best offer. object1 and fief change only
							// when a score beats the current best, so with no vassal or no valid
							// mask the result is negative infinity and both stay as they were.
							preference = _preference;
							object1 = vassal;
							// 신종지 설정
							fief.clear();
							fief.addAll(temporary);
						}
					}
			}
			// 선호도 반환
			return preference;
		}
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#calculate(cyberix.product.amegashitashiru.object.Actor, Object, Object, Object)
	 */
	@Override
	public float calculate(final Actor actor, final Object liege, final Object vassal, final Object fief) {
		return AIclan.enfeoffment(actor, (Man) liege, (Man) vassal, (ArrayList<Province>) fief);
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#process()
	 */
	@Override
	public void process() {
		// 금일 일과에서 제거
		remove();
		// 추가지/감소지 계산
		set();
		// 감소지가 없으면
		if (reduction.isEmpty()) {
			// 중요인물이면
			if (((Man) object0).isImportant() || ((Man) object1).isImportant()) {
				// 보고용 텍스트 매핑
				Text.map("LIEGE", object0);
				Text.map("VASSAL", object1);
				Text.map("ADDITION", addition);
				// PC의 신종이면
				if (object1 == Man.pc())
					// 텍스트 (신종자 영지들 변동으로 계산)
					Game.postMessage(null, Text.get(R.string.reportEnfeoff2));
				// PC 아닌 신종이면
				else
					// 텍스트 (신종자 영지들)
					Game.postMessage(null, Text.get(R.string.reportEnfeoff1));
			}
			// 신종
			((Man) object0).enfeoffAdditive((Man) object1, addition);
		// 감소지가 있으면
		} else {
			// 감소지만 있으면
			if (addition.isEmpty()) {
				// 보고문 텍스트는 PC의 신종일 때만
				if (object1 == Man.pc()) {
					// Reductive enfeoffments are reported only when the PC is the vassal, whereas
					// additive ones are reported whenever either side is important.
					Text.map("LIEGE", object0);
					Text.map("VASSAL", object1);
					Text.map("REDUCTION", reduction);
					Game.postMessage(null, Text.get(R.string.reportEnfeoff3));
				}
			// 추가+감소지 있으면
			} else {
				// 보고문 텍스트는 PC의 신종일 때만
				if (object1 == Man.pc()) {
					Text.map("LIEGE", object0);
					Text.map("VASSAL", object1);
					Text.map("ADDITION", addition);
					Text.map("REDUCTION", reduction);
					Game.postMessage(null, Text.get(R.string.reportEnfeoff4));
				}
			}
			// 신종지 계산
			final ArrayList<Province> fief = new ArrayList<Province>();
			fief.addAll((ArrayList<Province>) object2);
			((Man) object0).enfeoffReductive((Man) object1, fief);
		}
	}

	/**
	 * @see cyberix.product.amegashitashiru.process.Action#select()
	 */
	@Override
	public void select(final Object result) {
		int size;
		// null resets the choice and offers the vassals again. A Man seeds the fief with his
		// current provinces, a Province toggles membership, and any other result confirms.
		if (result == null) {
			object1 = null;
			// 신종지 초기화
			fief.clear();
			Game.setOptions(getObjects1(list1));
		} else if (result instanceof Man) {
			object1 = result;
			// 신종지 설정 (가신의 영지들로 설정)
			size = ((Man) result).getProvincesSize();
			for (int i = 0; i < size; ++i)
				fief.add(((Man) result).getProvince(i));
			// Enfeoff Mode 개시
			Game.setEnfeoffMode((Man) result);
		} else if (result instanceof Province) {
			if (fief.contains(result))
				fief.remove(result);
			else
				fief.add((Province) result);
			// Confirm is enabled only when the fief differs from the vassal's holdings, either
			// because one of his provinces was dropped or because another ruler's province was
			// added.
			Game.setEnfeoffEnabled(false);
			final Man vassal = (Man) object1;
			// 가신의 영지가 신종지에서 빠졌으면 활성화
			size = vassal.getProvincesSize();
			for (int i = 0; i < size; ++i)
				if (!fief.contains(vassal.getProvince(i))) {
					Game.setEnfeoffEnabled(true);
					return;
				}
			// 가신 외의 영지가 신종지에 추가되었으면 활성화
			size = fief.size();
			for (int i = 0; i < size; ++i)
				if (fief.get(i).getRuler() != vassal) {
					Game.setEnfeoffEnabled(true);
					return;
				}
		} else {
			push();
			cyberix.product.amegashitashiru.process.Process.start();
		}
	}

	/** 추가지와 감소지 계산 */
	private void set() {
		// Addition is the fief provinces not yet ruled by the vassal, and reduction is his
		// provinces left out. process() relies on an empty reduction to choose the additive path.
		addition.clear();
		reduction.clear();
		// 가신의 영지들
		final Man vassal = (Man) object1;
		// 신종지들
		final ArrayList<Province> fief = (ArrayList<Province>) object2;
		// 추가지 계산
		for (int i = 0, length = fief.size(); i < length; ++i) {
			final Province province = fief.get(i);
			if (province.getRuler() != vassal)
				addition.add(province);
		}
		// 감소지 계산
		for (int i = 0, length = vassal.getProvincesSize(); i < length; ++i) {
			final Province province = vassal.getProvince(i);
			if (!fief.contains(province))
				reduction.add(province);
		}
	}

	/** 신종 */
	public static final Enfeoff enfeoff = new Enfeoff();

}
