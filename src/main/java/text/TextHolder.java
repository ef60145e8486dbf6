/*
 * Holds two separate TextValues groups, first and second, created empty with the holder. Each
 * TextValues getter returns its own field or, when that field is null, the group's shared
 * defaultValue; getExtra has no such fallback.
 */
package text;

public class TextHolder {
    private TextValues first = new TextValues();
    private TextValues second = new TextValues();

    public TextValues getSecond() {
        return second;
    }

    public TextValues getFirst() {
        return first;
    }

    /**
     * An inner class, so each instance belongs to the TextHolder that created it.
     */
    public class TextValues {

        private String defaultValue;

        private String titleValue;
        private String subtitleValue;
        private String summaryValue;
        private String codeValue;
        private String noteValue;
        private String labelValue;

        private Placeholder extra;

        /**
         * For example, when titleValue is null and defaultValue is "x", getTitle returns "x". When
         * both are null it returns null.
         */
        private String orDefault(String value) {
            return value != null
                    ? value
                    : defaultValue;
        }

        public String getCode() {
            return orDefault(codeValue);
        }

        public String getLabel() {
            return orDefault(labelValue);
        }

        public String getNote() {
            return orDefault(noteValue);
        }

        public String getSubtitle() {
            return orDefault(subtitleValue);
        }

        public String getSummary() {
            return orDefault(summaryValue);
        }

        public Placeholder getExtra() {
            // Returned as is, without falling back to the default.
            return extra;
        }

        public String getTitle() {
            return orDefault(titleValue);
        }
    }

    /**
     * Has no members.
     */
    public static class Placeholder {
    }
}
