/*
 * Stand-in for the cgsuite library's CanonicalGame, which no package registry serves. Written for
 * this project from its callers and from combinatorial game theory; only what the project calls.
 */
package cgsuite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An immutable short game in canonical form: no dominated and no reversible options. Two games are
 * equal when their values are equal. Every game handed out is interned, so that sums and
 * comparisons can be cached by identity.
 */
public final class CanonicalGame implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final CanonicalGame[] NONE = new CanonicalGame[0];
	private static final int UNKNOWN = -2;
	private static final int[] NOT_UP_STAR = new int[0];

	private static final AtomicInteger IDS = new AtomicInteger();
	private static final Map<CanonicalGame, CanonicalGame> INTERNED = new ConcurrentHashMap<>();
	private static final Map<DyadicRational, CanonicalGame> NUMBERS = new ConcurrentHashMap<>();
	private static final Map<Long, CanonicalGame> SUMS = new ConcurrentHashMap<>();
	private static final Map<Long, Boolean> COMPARISONS = new ConcurrentHashMap<>();

	/**
	 * Numbers first, by value; then by birthday, hash and text, so that the options of equal games
	 * stand in the same order.
	 */
	private static final Comparator<CanonicalGame> OPTION_ORDER = (a, b) -> {
		if (a == b) {
			return 0;
		}
		if (a.number != null || b.number != null) {
			if (a.number == null) {
				return 1;
			}
			return b.number == null ? -1 : a.number.compareTo(b.number);
		}
		int order = Integer.compare(a.birthday(), b.birthday());
		if (order == 0) {
			order = Integer.compare(a.hashCode, b.hashCode);
		}
		return order != 0 ? order : a.toString().compareTo(b.toString());
	};

	public static final CanonicalGame ZERO = intern(new CanonicalGame(NONE, NONE, DyadicRational.ZERO));
	private static final CanonicalGame STAR = intern(new CanonicalGame(new CanonicalGame[] { ZERO },
			new CanonicalGame[] { ZERO }, null));
	private static final CanonicalGame UP = intern(new CanonicalGame(new CanonicalGame[] { ZERO },
			new CanonicalGame[] { STAR }, null));

	private final CanonicalGame[] leftOptions;
	private final CanonicalGame[] rightOptions;
	/**
	 * The value for a number, null for any other game.
	 */
	private final DyadicRational number;
	private final int hashCode;

	private transient int id;
	private transient int birthday = UNKNOWN;
	private transient int nimber = UNKNOWN;
	private transient int[] upStar;
	private transient CanonicalGame negative;
	private transient Stop leftStop;
	private transient Stop rightStop;
	private transient Wall[] walls;
	private transient double temperature;

	private CanonicalGame(CanonicalGame[] leftOptions, CanonicalGame[] rightOptions, DyadicRational number) {
		this.leftOptions = leftOptions;
		this.rightOptions = rightOptions;
		this.number = number;
		this.hashCode = number != null ? number.hashCode()
				: 961 + 31 * Arrays.hashCode(leftOptions) + Arrays.hashCode(rightOptions);
	}

	private static CanonicalGame intern(CanonicalGame game) {
		game.id = IDS.incrementAndGet();
		CanonicalGame known = INTERNED.putIfAbsent(game, game);
		return known != null ? known : game;
	}

	private static CanonicalGame make(Set<CanonicalGame> leftOptions, Set<CanonicalGame> rightOptions) {
		CanonicalGame[] left = leftOptions.toArray(NONE);
		CanonicalGame[] right = rightOptions.toArray(NONE);
		Arrays.sort(left, OPTION_ORDER);
		Arrays.sort(right, OPTION_ORDER);
		return intern(new CanonicalGame(left, right, null));
	}

	/**
	 * Keeps the games interned when they are read back from a file.
	 */
	private Object readResolve() {
		return intern(new CanonicalGame(leftOptions, rightOptions, number));
	}

	public static CanonicalGame fromInteger(int n) {
		return fromNumber(new DyadicRational(n, 1));
	}

	/**
	 * Integers n &gt; 0 are {n-1|}, n &lt; 0 are {|n+1}; p/2^k is {x-1/2^k|x+1/2^k}.
	 */
	private static CanonicalGame fromNumber(DyadicRational x) {
		CanonicalGame game = NUMBERS.get(x);
		if (game == null) {
			DyadicRational step = new DyadicRational(1, x.getDenominator());
			CanonicalGame[] left = NONE;
			CanonicalGame[] right = NONE;
			if (!x.isInteger() || x.getNumerator() > 0) {
				left = new CanonicalGame[] { fromNumber(x.minus(step)) };
			}
			if (!x.isInteger() || x.getNumerator() < 0) {
				right = new CanonicalGame[] { fromNumber(x.plus(step)) };
			}
			game = x.equals(DyadicRational.ZERO) ? ZERO : intern(new CanonicalGame(left, right, x));
			NUMBERS.put(x, game);
		}
		return game;
	}

	/**
	 * x + n.up + *m.
	 */
	public static CanonicalGame fromNumberUpStar(DyadicRational x, int n, int m) {
		return fromNumber(x).plus(upMultiple(n)).plus(nimber(m));
	}

	private static CanonicalGame upMultiple(int n) {
		if (n < 0) {
			return upMultiple(-n).negate();
		}
		return n == 0 ? ZERO : UP.plus(upMultiple(n - 1));
	}

	private static CanonicalGame nimber(int m) {
		Set<CanonicalGame> options = new LinkedHashSet<>();
		for (int i = 0; i < m; i++) {
			options.add(nimber(i));
		}
		return m == 0 ? ZERO : make(options, options);
	}

	/**
	 * The canonical form of {left | right}.
	 */
	public static CanonicalGame fromOptions(Set<CanonicalGame> left, Set<CanonicalGame> right) {
		return canonical(new LinkedHashSet<>(left), new LinkedHashSet<>(right));
	}

	/**
	 * Removes dominated options and bypasses reversible ones until neither is left.
	 */
	private static CanonicalGame canonical(Set<CanonicalGame> left, Set<CanonicalGame> right) {
		while (true) {
			left = undominated(left, true);
			right = undominated(right, false);
			CanonicalGame numeric = fromNumberOptions(left, right);
			if (numeric != null) {
				return numeric;
			}
			CanonicalGame game = new CanonicalGame(left.toArray(NONE), right.toArray(NONE), null);
			boolean changed = false;
			Set<CanonicalGame> newLeft = new LinkedHashSet<>();
			for (CanonicalGame option : left) {
				CanonicalGame reversing = null;
				for (CanonicalGame reply : option.rightOptions) {
					if (leq(reply, game)) {
						reversing = reply;
						break;
					}
				}
				if (reversing == null) {
					newLeft.add(option);
				} else {
					newLeft.addAll(Arrays.asList(reversing.leftOptions));
					changed = true;
				}
			}
			Set<CanonicalGame> newRight = new LinkedHashSet<>();
			for (CanonicalGame option : right) {
				CanonicalGame reversing = null;
				for (CanonicalGame reply : option.leftOptions) {
					if (leq(game, reply)) {
						reversing = reply;
						break;
					}
				}
				if (reversing == null) {
					newRight.add(option);
				} else {
					newRight.addAll(Arrays.asList(reversing.rightOptions));
					changed = true;
				}
			}
			if (!changed) {
				return make(left, right);
			}
			left = newLeft;
			right = newRight;
		}
	}

	/**
	 * With numbers for options only, the game is the simplest number between the best options, or
	 * {a|b} for the best options a &gt;= b. Returns null when an option is not a number.
	 */
	private static CanonicalGame fromNumberOptions(Set<CanonicalGame> left, Set<CanonicalGame> right) {
		DyadicRational a = null;
		DyadicRational b = null;
		for (CanonicalGame option : left) {
			if (option.number == null) {
				return null;
			}
			a = a == null || option.number.compareTo(a) > 0 ? option.number : a;
		}
		for (CanonicalGame option : right) {
			if (option.number == null) {
				return null;
			}
			b = b == null || option.number.compareTo(b) < 0 ? option.number : b;
		}
		if (a == null || b == null || a.compareTo(b) < 0) {
			return fromNumber(simplestBetween(a, b));
		}
		return make(Set.of(fromNumber(a)), Set.of(fromNumber(b)));
	}

	/**
	 * The number of the smallest birthday strictly between a and b; null stands for no bound.
	 */
	private static DyadicRational simplestBetween(DyadicRational a, DyadicRational b) {
		if (b != null && b.compareTo(DyadicRational.ZERO) <= 0) {
			return simplestBetween(b.getInverse(), a == null ? null : a.getInverse()).getInverse();
		}
		if (a == null || a.compareTo(DyadicRational.ZERO) < 0) {
			return DyadicRational.ZERO;
		}
		for (long scale = 1;; scale *= 2) {
			DyadicRational candidate = new DyadicRational(a.floor(scale) + 1, scale);
			if (b == null || candidate.compareTo(b) < 0) {
				return candidate;
			}
		}
	}

	private static Set<CanonicalGame> undominated(Set<CanonicalGame> options, boolean left) {
		Set<CanonicalGame> kept = new LinkedHashSet<>();
		for (CanonicalGame option : options) {
			boolean dominated = false;
			for (CanonicalGame other : options) {
				if (other != option && (left ? leq(option, other) : leq(other, option))) {
					dominated = true;
					break;
				}
			}
			if (!dominated) {
				kept.add(option);
			}
		}
		return kept;
	}

	private static long key(CanonicalGame a, CanonicalGame b) {
		return ((long) a.id << 32) | (b.id & 0xffffffffL);
	}

	/**
	 * g &lt;= h: no left option of g is at least h, and no right option of h is at most g.
	 */
	private static boolean leq(CanonicalGame g, CanonicalGame h) {
		if (g == h) {
			return true;
		}
		if (g.number != null && h.number != null) {
			return g.number.compareTo(h.number) <= 0;
		}
		boolean cached = g.id != 0 && h.id != 0;
		if (cached) {
			Boolean known = COMPARISONS.get(key(g, h));
			if (known != null) {
				return known;
			}
		}
		boolean result = true;
		for (CanonicalGame option : g.leftOptions) {
			if (leq(h, option)) {
				result = false;
				break;
			}
		}
		for (int i = 0; result && i < h.rightOptions.length; i++) {
			result = !leq(h.rightOptions[i], g);
		}
		if (cached) {
			COMPARISONS.put(key(g, h), result);
		}
		return result;
	}

	public CanonicalGame plus(CanonicalGame other) {
		if (number != null && other.number != null) {
			return fromNumber(number.plus(other.number));
		}
		if (isZero()) {
			return other;
		}
		if (other.isZero()) {
			return this;
		}
		long key = id < other.id ? key(this, other) : key(other, this);
		CanonicalGame sum = SUMS.get(key);
		if (sum == null) {
			Set<CanonicalGame> left = new LinkedHashSet<>();
			Set<CanonicalGame> right = new LinkedHashSet<>();
			// A number only shifts the options of the other game (number translation).
			if (number == null) {
				for (CanonicalGame option : leftOptions) {
					left.add(option.plus(other));
				}
				for (CanonicalGame option : rightOptions) {
					right.add(option.plus(other));
				}
			}
			if (other.number == null) {
				for (CanonicalGame option : other.leftOptions) {
					left.add(plus(option));
				}
				for (CanonicalGame option : other.rightOptions) {
					right.add(plus(option));
				}
			}
			sum = canonical(left, right);
			SUMS.put(key, sum);
		}
		return sum;
	}

	public CanonicalGame minus(CanonicalGame other) {
		return plus(other.negate());
	}

	private CanonicalGame negate() {
		if (negative == null) {
			if (number != null) {
				negative = fromNumber(number.getInverse());
			} else {
				CanonicalGame[] left = new CanonicalGame[rightOptions.length];
				CanonicalGame[] right = new CanonicalGame[leftOptions.length];
				for (int i = 0; i < left.length; i++) {
					left[i] = rightOptions[i].negate();
				}
				for (int i = 0; i < right.length; i++) {
					right[i] = leftOptions[i].negate();
				}
				Arrays.sort(left, OPTION_ORDER);
				Arrays.sort(right, OPTION_ORDER);
				negative = intern(new CanonicalGame(left, right, null));
			}
		}
		return negative;
	}

	public int getNumLeftOptions() {
		return leftOptions.length;
	}

	public int getNumRightOptions() {
		return rightOptions.length;
	}

	public CanonicalGame getLeftOption(int i) {
		return leftOptions[i];
	}

	public CanonicalGame getRightOption(int i) {
		return rightOptions[i];
	}

	public boolean isZero() {
		return this == ZERO || DyadicRational.ZERO.equals(number);
	}

	public boolean isNumber() {
		return number != null;
	}

	/**
	 * Nimbers *m have the options *0 .. *(m-1) for both players; 0 is one.
	 */
	public boolean isNimber() {
		return nimberValue() >= 0;
	}

	public boolean isStar() {
		return nimberValue() == 1;
	}

	private int nimberValue() {
		if (nimber == UNKNOWN) {
			int value = -1;
			if (number != null) {
				value = isZero() ? 0 : -1;
			} else if (Arrays.equals(leftOptions, rightOptions)) {
				boolean[] seen = new boolean[leftOptions.length];
				value = leftOptions.length;
				for (CanonicalGame option : leftOptions) {
					int m = option.nimberValue();
					if (m < 0 || m >= seen.length || seen[m]) {
						value = -1;
						break;
					}
					seen[m] = true;
				}
			}
			nimber = value;
		}
		return nimber;
	}

	private int birthday() {
		if (birthday == UNKNOWN) {
			int max = -1;
			for (CanonicalGame option : leftOptions) {
				max = Math.max(max, option.birthday());
			}
			for (CanonicalGame option : rightOptions) {
				max = Math.max(max, option.birthday());
			}
			birthday = max + 1;
		}
		return birthday;
	}

	/**
	 * {n, m} for x + n.up + *m, NOT_UP_STAR otherwise. Every option of such a game has that form
	 * too, and the game less its number part, less n.up, is a nimber.
	 */
	private int[] upStar() {
		if (upStar == null) {
			int[] result = NOT_UP_STAR;
			if (number != null) {
				result = new int[] { 0, 0 };
			} else if (nimberValue() >= 0) {
				result = new int[] { 0, nimberValue() };
			} else if (allUpStar(leftOptions) && allUpStar(rightOptions)
					&& getLeftStop().getStoppingValue().equals(getRightStop().getStoppingValue())) {
				CanonicalGame infinitesimal = minus(fromNumber(getLeftStop().getStoppingValue()));
				for (int n = 0; result == NOT_UP_STAR && n <= infinitesimal.birthday() + 1; n++) {
					for (int sign = 1; result == NOT_UP_STAR && sign >= (n == 0 ? 1 : -1); sign -= 2) {
						int m = infinitesimal.minus(upMultiple(sign * n)).nimberValue();
						if (m >= 0) {
							result = new int[] { sign * n, m };
						}
					}
				}
			}
			upStar = result;
		}
		return upStar;
	}

	private static boolean allUpStar(CanonicalGame[] options) {
		for (CanonicalGame option : options) {
			if (!option.isNumberUpStar()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * x + n.up + *m for a number x; numbers included.
	 */
	public boolean isNumberUpStar() {
		return upStar() != NOT_UP_STAR;
	}

	/**
	 * x for x + n.up + *m, null for other games.
	 */
	public DyadicRational getNumberPart() {
		if (number != null) {
			return number;
		}
		return isNumberUpStar() ? getLeftStop().getStoppingValue() : null;
	}

	public int getUpMultiplePart() {
		return isNumberUpStar() ? upStar()[0] : 0;
	}

	public int getNimberPart() {
		return isNumberUpStar() ? upStar()[1] : 0;
	}

	/**
	 * x + tiny-y = {x || x | x-y} for numbers x and y &gt; 0.
	 */
	public boolean isNumberTiny() {
		return isNumberTinyOf(leftOptions, rightOptions, true);
	}

	/**
	 * x + tiny-y or x + miny-y = {x+y | x || x}, for numbers x and y &gt; 0.
	 */
	public boolean isNumberTinyMiny() {
		return isNumberTiny() || isNumberTinyOf(rightOptions, leftOptions, false);
	}

	private static boolean isNumberTinyOf(CanonicalGame[] near, CanonicalGame[] far, boolean tiny) {
		if (near.length != 1 || far.length != 1 || near[0].number == null) {
			return false;
		}
		CanonicalGame[] farNear = tiny ? far[0].leftOptions : far[0].rightOptions;
		CanonicalGame[] farFar = tiny ? far[0].rightOptions : far[0].leftOptions;
		return farNear.length == 1 && farNear[0] == near[0] && farFar.length == 1 && farFar[0].number != null
				&& farFar[0].number.compareTo(near[0].number) * (tiny ? 1 : -1) < 0;
	}

	/**
	 * Left moves first: the best of the right stops of Left's options.
	 */
	public Stop getLeftStop() {
		if (leftStop == null) {
			Stop best = number != null ? new Stop(number, 0) : null;
			for (CanonicalGame option : leftOptions) {
				Stop stop = option.getRightStop();
				if (best == null || stop.compareForLeft(best) > 0) {
					best = stop;
				}
			}
			leftStop = best;
		}
		return leftStop;
	}

	/**
	 * Right moves first: the best for Right of the left stops of Right's options.
	 */
	public Stop getRightStop() {
		if (rightStop == null) {
			Stop best = number != null ? new Stop(number, 1) : null;
			for (CanonicalGame option : rightOptions) {
				Stop stop = option.getLeftStop();
				if (best == null || stop.compareForLeft(best) < 0) {
					best = stop;
				}
			}
			rightStop = best;
		}
		return rightStop;
	}

	/**
	 * -1/2^k for a number with denominator 2^k; otherwise where the thermograph's walls meet.
	 */
	public DyadicRational getTemperature() {
		if (number != null) {
			return new DyadicRational(-1, number.getDenominator());
		}
		walls();
		long scale = 1;
		while (temperature * scale != Math.rint(temperature * scale)) {
			scale *= 2;
		}
		return new DyadicRational((long) (temperature * scale), scale);
	}

	/**
	 * The left and right walls for temperatures t &gt;= 0. A number's walls are the vertical line
	 * at its value; otherwise the left scaffold max(RW(G^L) - t) and the right scaffold
	 * min(LW(G^R) + t) run up to the temperature where they meet, and the mast stands above it.
	 */
	private Wall[] walls() {
		if (walls == null) {
			if (number != null) {
				Wall mast = new Wall(new double[] { 0 }, new double[] { value(number) }, 0);
				walls = new Wall[] { mast, mast };
			} else {
				Wall left = null;
				for (CanonicalGame option : leftOptions) {
					Wall scaffold = option.walls()[1].tilted(-1);
					left = left == null ? scaffold : Wall.extreme(left, scaffold, true);
				}
				Wall right = null;
				for (CanonicalGame option : rightOptions) {
					Wall scaffold = option.walls()[0].tilted(1);
					right = right == null ? scaffold : Wall.extreme(right, scaffold, false);
				}
				temperature = Wall.meeting(left, right);
				double mast = left.at(temperature);
				walls = new Wall[] { left.upTo(temperature, mast), right.upTo(temperature, mast) };
			}
		}
		return walls;
	}

	private static double value(DyadicRational x) {
		return (double) x.getNumerator() / x.getDenominator();
	}

	/**
	 * A piecewise linear function of the temperature t &gt;= 0: its values at the break points,
	 * linear between them, and its slope after the last. Values and slopes of walls are dyadic, so
	 * doubles hold them exactly.
	 */
	private static final class Wall {
		private final double[] times;
		private final double[] values;
		private final double slope;

		Wall(double[] times, double[] values, double slope) {
			this.times = times;
			this.values = values;
			this.slope = slope;
		}

		double at(double t) {
			int i = times.length - 1;
			while (times[i] > t) {
				i--;
			}
			if (i == times.length - 1) {
				return values[i] + slope * (t - times[i]);
			}
			return values[i] + (values[i + 1] - values[i]) * (t - times[i]) / (times[i + 1] - times[i]);
		}

		/**
		 * f(t) + s*t.
		 */
		Wall tilted(double s) {
			double[] tilted = new double[values.length];
			for (int i = 0; i < tilted.length; i++) {
				tilted[i] = values[i] + s * times[i];
			}
			return new Wall(times, tilted, slope + s);
		}

		/**
		 * The same up to t, then constant at the mast value.
		 */
		Wall upTo(double t, double mast) {
			int n = 0;
			while (n < times.length && times[n] < t) {
				n++;
			}
			double[] newTimes = Arrays.copyOf(times, n + 1);
			double[] newValues = Arrays.copyOf(values, n + 1);
			newTimes[n] = t;
			newValues[n] = mast;
			return new Wall(newTimes, newValues, 0);
		}

		/**
		 * The break points of both walls and the points where they cross.
		 */
		private static List<Double> points(Wall a, Wall b) {
			TreeSet<Double> points = new TreeSet<>();
			for (double t : a.times) {
				points.add(t);
			}
			for (double t : b.times) {
				points.add(t);
			}
			List<Double> crossings = new ArrayList<>();
			Double previous = null;
			for (double t : points) {
				if (previous != null) {
					double d0 = a.at(previous) - b.at(previous);
					double d1 = a.at(t) - b.at(t);
					if (d0 * d1 < 0) {
						crossings.add(previous + (t - previous) * d0 / (d0 - d1));
					}
				}
				previous = t;
			}
			double last = points.last();
			double d = a.at(last) - b.at(last);
			if (d * (a.slope - b.slope) < 0) {
				crossings.add(last - d / (a.slope - b.slope));
			}
			points.addAll(crossings);
			return new ArrayList<>(points);
		}

		static Wall extreme(Wall a, Wall b, boolean max) {
			List<Double> points = points(a, b);
			double[] times = new double[points.size()];
			double[] values = new double[times.length];
			for (int i = 0; i < times.length; i++) {
				times[i] = points.get(i);
				values[i] = max ? Math.max(a.at(times[i]), b.at(times[i])) : Math.min(a.at(times[i]), b.at(times[i]));
			}
			double beyond = times[times.length - 1] + 1;
			double d = (a.at(beyond) - b.at(beyond)) * (max ? 1 : -1);
			double slope = d > 0 ? a.slope : d < 0 ? b.slope : max ? Math.max(a.slope, b.slope) : Math.min(a.slope, b.slope);
			return new Wall(times, values, slope);
		}

		/**
		 * The least t at which the left scaffold is no longer right of the right one.
		 */
		static double meeting(Wall left, Wall right) {
			List<Double> points = points(left, right);
			for (double t : points) {
				if (left.at(t) <= right.at(t)) {
					return t;
				}
			}
			double last = points.get(points.size() - 1);
			return last + (left.at(last) - right.at(last)) / (right.slope - left.slope);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CanonicalGame)) {
			return false;
		}
		CanonicalGame other = (CanonicalGame) obj;
		if (hashCode != other.hashCode) {
			return false;
		}
		if (number != null || other.number != null) {
			return number != null && number.equals(other.number);
		}
		return Arrays.equals(leftOptions, other.leftOptions) && Arrays.equals(rightOptions, other.rightOptions);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	/**
	 * Numbers as "3/4", x + n.up + *m as "1/2^*" ("^^" for 2.up, "v" for down, "*2" for *2), other
	 * games as {L1,L2|R1}.
	 */
	@Override
	public String toString() {
		if (number != null) {
			return number.toString();
		}
		if (isNumberUpStar()) {
			StringBuilder sb = new StringBuilder();
			if (!getNumberPart().equals(DyadicRational.ZERO)) {
				sb.append(getNumberPart());
			}
			for (int i = 0; i < Math.abs(getUpMultiplePart()); i++) {
				sb.append(getUpMultiplePart() > 0 ? '^' : 'v');
			}
			if (getNimberPart() > 0) {
				sb.append('*');
			}
			if (getNimberPart() > 1) {
				sb.append(getNimberPart());
			}
			return sb.toString();
		}
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < leftOptions.length; i++) {
			sb.append(i > 0 ? "," : "").append(leftOptions[i]);
		}
		sb.append('|');
		for (int i = 0; i < rightOptions.length; i++) {
			sb.append(i > 0 ? "," : "").append(rightOptions[i]);
		}
		return sb.append('}').toString();
	}
}
