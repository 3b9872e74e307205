package teacherservice;

/**
 * Part of the TeacherService stand-in (stubs/): JavaScript's escape(), as the service sends its
 * long texts.
 */
class Escape {
	private static final String KEPT = "@*_+-./";

	static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if ((c < 128 && Character.isLetterOrDigit(c)) || KEPT.indexOf(c) >= 0) {
				out.append(c);
			} else if (c < 256) {
				out.append(String.format("%%%02X", (int) c));
			} else {
				out.append(String.format("%%u%04X", (int) c));
			}
		}
		return out.toString();
	}
}
