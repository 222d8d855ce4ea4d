package com.sankuai.saas.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.exception.IndexOutOfRangeException;
import com.sankuai.saas.framework.exception.LoopedConditionException;

import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * the precondition check on bundle
 */
@SuppressWarnings("unused")
public final class Preconditions {

    /**
     * the private constructor to avoid the indirect instantiation
     *
     * @throws IllegalStateException if there's at least one instance tries to instantiate via the
     *                               java reflection
     */
    private Preconditions() {
        // Throwing here also stops instantiation through reflection.
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * Checks if the string fully matches the pattern
     *
     * @param pattern the pattern to match
     * @param str     the string to check
     * @throws IllegalArgumentException if {@code str} does not match
     */
    public static void requireMatch(@NonNull final Pattern pattern, final String str) {
        // matches() requires the whole string to match, so a pattern found only inside str fails.
        // A null str throws NullPointerException from the matcher instead of
        // IllegalArgumentException.
        if (!pattern.matcher(str).matches()) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks if the string fully matches the pattern
     *
     * @param pattern      the pattern to match
     * @param str          the string to check
     * @param errorMessage the error message
     * @throws IllegalArgumentException if {@code str} does not match
     */
    public static void requireMatchWithMessage(@NonNull final Pattern pattern, final String str,
                                               final Object errorMessage) {
        // The same full-match rule applies. The message goes through String.valueOf, so a null
        // message becomes "null".
        if (!pattern.matcher(str).matches()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures a condition is true.
     *
     * @param condition the condition to check
     * @throws IllegalArgumentException if {@code condition} is false
     */
    public static void checkArgument(final boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures a condition is true using the {@link String#valueOf(Object)} object.
     *
     * @param condition     the condition to check
     * @param errorMessage  the error message to output
     * @throws IllegalArgumentException if {@code condition} is false
     */
    public static void checkArgumentWithMessage(final boolean condition,
                                                final Object errorMessage) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures a condition is true using a format template.
     *
     * @param condition      the condition to check
     * @param errorTemplate  the format template of the error message
     * @param errorArguments the format args of the error message
     * @throws IllegalArgumentException if {@code condition} is false
     */
    public static void checkArgumentFormatted(final boolean condition,
                                              final String errorTemplate, final Object... errorArguments) {
        if (!condition) {
            // The message is only formatted on failure, so the success path costs no more than the
            // varargs array.
            throw new IllegalArgumentException(lenientFormat(errorTemplate, errorArguments));
        }
    }

    /**
     * Checks if the state is true, otherwise throws IllegalStateException
     *
     * @param condition the sate to check
     * @throws IllegalStateException if {@code condition} is false
     */
    public static void checkState(final boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /**
     * Checks if the state is true, otherwise throws IllegalStateException with the error message
     *
     * @param condition    the condition to check
     * @param errorMessage the error message
     * @throws IllegalStateException if {@code condition} is false
     */
    public static void checkStateWithMessage(final boolean condition,
                                             final Object errorMessage) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Checks if the state is true, otherwise throws IllegalStateException
     *
     * @param condition     the condition to check
     * @param errorTemplate the format template of the error message
     * @param args          the format args of the error message
     * @throws IllegalStateException if {@code condition} is false
     */
    public static void checkStateFormatted(final boolean condition,
                                           final String errorTemplate, final Object... args) {
        if (!condition) {
            throw new IllegalStateException(lenientFormat(errorTemplate, args));
        }
    }

    /**
     * Checks if the current thread is main thread, otherwise throws IllegalStateException
     *
     * @throws IllegalStateException if not main thread
     * @see Looper#getMainLooper()
     * @see Looper#myLooper()
     */
    public static void checkMainThread() {
        // This compares looper identity, so a background thread without a looper has a null
        // myLooper() and also fails.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("current thread must be main thread");
        }
    }

    /**
     * Checks if the string is empty, otherwise throws IllegalStateException
     *
     * @param str the string to check
     * @throws IllegalStateException if {@code str} is not empty
     */
    public static void requireEmpty(final String str) {
        // TextUtils.isEmpty treats null and "" as empty. A string of spaces is not empty and
        // throws.
        if (!TextUtils.isEmpty(str)) {
            throw new IllegalStateException();
        }
    }

    /**
     * Checks if the string is empty, otherwise throws IllegalStateException with the error message
     *
     * @param str          the string to check
     * @param errorMessage the error message
     * @throws IllegalStateException if {@code str} is not empty
     */
    public static void requireEmptyWithMessage(final String str, final Object errorMessage) {
        if (!TextUtils.isEmpty(str)) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Checks if the string is empty, otherwise throws IllegalStateException
     *
     * @param str  the string to check
     * @param errorTemplate the format template of the error message
     * @param args the format args of the error message
     * @throws IllegalStateException if {@code str} is not empty
     */
    public static void requireEmptyFormatted(final String str,
                                             final String errorTemplate, final Object... args) {
        if (!TextUtils.isEmpty(str)) {
            throw new IllegalStateException(lenientFormat(errorTemplate, args));
        }
    }

    /**
     * check the given context is activity instance or not
     *
     * @param activityContext the activity context
     * @throws NullPointerException     if activity context is {@code null}
     * @throws IllegalArgumentException if {@code activityContext} is not {@code Activity}'s instance
     */
    public static void requireActivityContext(final Context activityContext) {
        Objects.requireNonNull(activityContext, "the activity context must be not null");
        // Only a real Activity passes. A ContextWrapper fails even when it wraps an activity, and
        // so does the application context.
        if (!Activity.class.isInstance(activityContext)) {
            throw new IllegalArgumentException("the context must be activity's instance");
        }
    }

    /**
     * Checks if the class is interface
     *
     * @param clz          the class to check
     * @param errorMessage the given error message
     * @throws NullPointerException     if {@code clz} is {@code null}
     * @throws IllegalArgumentException if {@code clz} is not interface
     */
    public static void requireInterface(final Class<?> clz, final Object errorMessage) {
        // first check the given clz is not null
        Objects.requireNonNull(clz, "the clz is null");
        // Class.isInterface is also true for annotation types, so they pass.
        if (!clz.isInterface()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * the internal format char sequence
     */
    private static final String INTERNAL_FORMAT_STR = "%s";

    /**
     * format the template by substituting the arguments into the '%s' placeholders
     *
     * @param template  the format template of the error message
     * @param arguments the format args of the error message
     * @return the format the string
     */
    @NonNull
    public static String lenientFormat(String template, Object... arguments) {
        // A null template becomes the text "null", so formatting never fails on it.
        template = String.valueOf(template);
        if (arguments == null) {
            // A null varargs array is shown as a single argument, so lenientFormat("x %s",
            // (Object[]) null) gives "x (Object[])null".
            arguments = new Object[1];
            arguments[0] = "(Object[])null";
        } else {
            for (int i = 0; i < arguments.length; i++) {
                // This overwrites the caller's array in place with the string forms of its
                // elements.
                arguments[i] = safeToString(arguments[i]);
            }
        }

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(
            template.length() + (16 * arguments.length));
        int templateStart = 0;
        int i = 0;
        // Each argument fills the next "%s" in order. Placeholders left after the arguments run
        // out stay as literal "%s", so lenientFormat("%s and %s", "a") gives "a and %s". The
        // capacity above is only an estimate of 16 characters per argument; longer output grows
        // the builder.
        while (i < arguments.length) {
            int placeholderStart = template.indexOf(INTERNAL_FORMAT_STR, templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(arguments[i++]);
            // This skips the two characters of "%s" so the next search starts after the
            // placeholder.
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < arguments.length) {
            // Arguments beyond the placeholders are appended, not dropped, so lenientFormat("x
            // %s", 1, 2, 3) gives "x 1 [2, 3]".
            builder.append(" [");
            builder.append(arguments[i++]);
            while (i < arguments.length) {
                builder.append(", ");
                builder.append(arguments[i++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * converts the object to string, describing the failure if its toString throws
     *
     * @param o the checked Object
     * @return the safe to String string
     */
    @NonNull
    private static String safeToString(final Object o) {
        try {
            // String.valueOf turns null into "null", so only an exception from toString reaches
            // the catch.
            return String.valueOf(o);
        } catch (Exception e) {
            // identityHashCode does not call into the object, so this fallback cannot fail the way
            // the object's own toString or hashCode might.
            String objectToString =
                o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
            return "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
    }

    /**
     * Checks if the string is not empty
     *
     * @param str the string to check
     * @throws IllegalStateException if {@code str} is {@code null} or empty
     */
    public static void requireNonEmpty(final String str) {
        // Unlike requireNonEmptyCollection, the string checks throw IllegalStateException.
        checkState(!TextUtils.isEmpty(str));
    }

    /**
     * Checks if the string is not empty
     *
     * @param str          the string to check
     * @param errorMessage the error message
     * @throws IllegalStateException if {@code str} is {@code null} or empty
     * @see String#isEmpty()
     */
    public static void requireNonEmptyWithMessage(final String str, final Object errorMessage) {
        checkStateWithMessage(!TextUtils.isEmpty(str), errorMessage);
    }

    /**
     * Checks if the string is not empty
     *
     * @param str  the string to check
     * @param errorTemplate the format template of the error message
     * @param args the format args of the error message
     * @throws IllegalStateException if {@code str} is {@code null} or empty
     * @see String#isEmpty()
     */
    public static void requireNonEmptyFormatted(final String str,
                                                final String errorTemplate, final Object... args) {
        checkStateFormatted(!TextUtils.isEmpty(str), errorTemplate, args);
    }

    /**
     * Checks if the collection is not null and not empty
     *
     * @param target       the collection to check
     * @param errorMessage the error message
     * @throws IllegalArgumentException if {@code collection} is {@code null} or empty
     */
    public static void requireNonEmptyCollection(final Collection<?> target,
                                                 final Object errorMessage) {
        // This throws IllegalArgumentException, not IllegalStateException like the string checks.
        // A null target short-circuits before size() is called.
        checkArgumentWithMessage(target != null && target.size() != 0, errorMessage);
    }

    /**
     * Checks if the key is null, otherwise throws IllegalStateException
     *
     * @param t the object to check
     * @throws IllegalStateException if it is not {@code null}
     */
    public static <T> void requireNull(final T t) {
        if (t != null) {
            throw new IllegalStateException();
        }
    }

    /**
     * Checks if the key is null
     *
     * @param t            the object to check
     * @param errorMessage the error message
     * @throws IllegalStateException if it is not {@code null}
     * @see #requireEmpty(String)
     */
    public static <T> void requireNullWithMessage(final T t, final Object errorMessage) {
        if (t != null) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Checks if the key is null
     *
     * @param t  the object to check
     * @param errorTemplate the format template of the error message
     * @param args the format args of the error message
     * @throws IllegalStateException if it is not {@code null}
     * @see #requireEmpty(String)
     */
    public static <T> void requireNullFormatted(final T t,
                                                final String errorTemplate, final Object... args) {
        if (t != null) {
            throw new IllegalStateException(lenientFormat(errorTemplate, args));
        }
    }

    /**
     * Ensures that an object reference is not null.
     *
     * @param reference the object reference to check
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    @NonNull
    public static <T> T requireNonNull(final T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Ensures that an object reference is not null.
     *
     * @param reference    the object reference to check
     * @param errorMessage error message of the given object
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireNonNullWithMessage(final T reference,
                                                  final Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures that an object reference is not null.
     *
     * @param reference the object reference to check
     * @param errorTemplate    error message of the given object
     * @param args     arguments to be substituted into the message
     *                 template. Arguments are converted to strings using
     *                 {@link String#valueOf(Object)}.
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    @SuppressWarnings("UnusedReturnValue")
    @NonNull
    public static <T> T requireNonNullFormatted(final T reference,
                                                final String errorTemplate, final Object... args) {
        if (reference == null) {
            throw new NullPointerException(lenientFormat(errorTemplate, args));
        }
        return reference;
    }

    /**
     * Ensures that {@code index} specifies a valid <i>element</i> in an array, list or string of size
     * {@code size}. An element index may range from zero, inclusive, to {@code size}, exclusive.
     *
     * @param index a user-supplied index identifying an element of an array, list or string
     * @param size  the size of that array, list or string
     * @return the value of {@code index}
     * @throws IndexOutOfBoundsException if {@code index} is negative or is not less than {@code size}
     * @throws IllegalArgumentException  if {@code size} is negative
     */
    public static int checkElementIndex(final int index, final int size) {
        // The index is labelled "index" in the message, so index 3 with size 3 gives "index (3)
        // must be less than size (3)".
        return checkElementIndexWithDesc(index, size, "index");
    }

    /**
     * Ensures that {@code index} specifies a valid <i>element</i> in an array, list or string of size
     * {@code size}. An element index may range from zero, inclusive, to {@code size}, exclusive.
     *
     * @param index a user-supplied index identifying an element of an array, list or string
     * @param size  the size of that array, list or string
     * @param desc  the text to use to describe this index in an error message
     * @return the value of {@code index}
     * @throws IndexOutOfBoundsException if {@code index} is negative or is not less than {@code size}
     * @throws IllegalArgumentException  if {@code size} is negative
     */
    public static int checkElementIndexWithDesc(final int index, final int size,
                                                final String desc) {
        // A negative size always fails here, since any non-negative index is >= it.
        // badElementIndex then throws IllegalArgumentException instead of returning a message.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(badElementIndex(index, size, desc));
        }
        return index;
    }

    /**
     * Ensures that {@code index} specifies a valid <i>position</i> in an array, list or string of size
     * {@code size}. A position index may range from zero to {@code size}, inclusive.
     *
     * @param index a user-supplied index identifying a position in an array, list or string
     * @param size  the size of that array, list or string
     * @return the value of {@code index}
     * @throws IndexOutOfBoundsException if {@code index} is negative or is greater than {@code size}
     * @throws IllegalArgumentException  if {@code size} is negative
     */
    public static int checkPositionIndex(final int index, final int size) {
        // Position indexes allow index == size, so index 3 with size 3 passes here but fails
        // checkElementIndex.
        return checkPositionIndexWithDesc(index, size, "index");
    }

    /**
     * Ensures that {@code index} specifies a valid <i>position</i> in an array, list or string of size
     * {@code size}. A position index may range from zero to {@code size}, inclusive.
     *
     * @param index a user-supplied index identifying a position in an array, list or string
     * @param size  the size of that array, list or string
     * @param desc  the text to use to describe this index in an error message
     * @return the value of {@code index}
     * @throws IndexOutOfBoundsException if {@code index} is negative or is greater than {@code size}
     * @throws IllegalArgumentException  if {@code size} is negative
     */
    public static int checkPositionIndexWithDesc(final int index, final int size,
                                                 final String desc) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionIndex(index, size, desc));
        }
        return index;
    }

    /**
     * Ensures that {@code start} and {@code end} specify valid indexes in an array, list or
     * string of size {@code size}, and are in order.
     *
     * @param start a user-supplied index identifying a starting position in an array, list or string
     * @param end   a user-supplied index identifying a ending position in an array, list or string
     * @param size  the size of that array, list or string
     * @throws IndexOutOfBoundsException if {@code start} is negative, {@code end} is not less than
     *                                   {@code size}, or if {@code end} is less than {@code start}
     * @throws IllegalArgumentException  if {@code size} is negative
     */
    public static void checkFromToIndex(final int start, final int end, final int size) {
        // end is an inclusive element index and must be below size, while start == end is allowed.
        // For example, (0, 3, 3) fails with "end index (3) must be less than size (3)", and (2, 1,
        // 3) gives "end index (1) must not be less than start index (2)".
        if (start < 0 || end < start || end >= size) {
            throw new IndexOutOfBoundsException(badFromToIndex(start, end, size));
        }
    }

    /**
     * Ensures that {@code number} is positive
     *
     * @param number       the number to check
     * @param errorMessage error message
     */
    public static void checkPositive(final int number, @NonNull final Object errorMessage) {
        // The range [1, Integer.MAX_VALUE] means only 0 and negatives fail. The given message
        // replaces the generated one.
        checkInRangeWithMessage(number, 1, Integer.MAX_VALUE, errorMessage);
    }

    /**
     * Ensures that {@code number} is not negative
     *
     * @param number       the number to check
     * @param errorMessage error message
     */
    public static void checkNonNegative(final int number, @NonNull final Object errorMessage) {
        checkInRangeWithMessage(number, 0, Integer.MAX_VALUE, errorMessage);
    }

    /**
     * Ensures that {@code number} is not less than {@code least}
     *
     * @param number the number to check
     * @param least  the least number
     */
    public static void checkAtLeast(final int number, final int least) {
        // With no message the generated text is used, so checkAtLeast(5, 7) throws "5 must not be
        // less than from(7)".
        checkInRangeWithMessage(number, least, Integer.MAX_VALUE, null);
    }

    /**
     * Ensures that {@code number} is place into [{@code from}, {@code to}] on given number {@code
     * number}
     *
     * @param number the number to check
     * @param from   range from, contains this value itself
     * @param to     to from, contains this value itself
     */
    public static void checkInRange(final int number, final int from, final int to) {
        checkInRangeWithMessage(number, from, to, null);
    }

    /**
     * Ensures that {@code number} is place into [{@code from}, {@code to}] on given number {@code
     * number}
     *
     * @param number       the number to check
     * @param from         range from, contains this value itself
     * @param to           range to, contains this value itself
     * @param errorMessage the error message
     * @throws IndexOutOfRangeException if error
     */
    public static void checkInRangeWithMessage(final int number, final int from, final int to,
                                               @Nullable final Object errorMessage) {
        // Both bounds are inclusive, and a from greater than to makes every number fail.
        if (number < from || number > to) {
            throw new IndexOutOfRangeException(rangeMessage(number, from, to, errorMessage));
        }
    }

    /**
     * create the ranged format message
     *
     * @param number       the range checked number
     * @param from         range from, contains this value itself
     * @param to           to from, contains this value itself
     * @param errorMessage the given error message
     * @return the error message
     */
    @NonNull
    private static String rangeMessage(final int number, final int from, final int to,
                                       @Nullable final Object errorMessage) {
        // A supplied message always wins over the generated one.
        if (errorMessage != null) {
            return String.valueOf(errorMessage);
        }
        if (number < from) {
            return lenientFormat("%s must not be less than from(%s)", number, from);
        } else {
            return lenientFormat("%s must not be greater than to(%s)", number, to);
        }
    }

    /**
     * Checks if the condition is true
     *
     * @param condition the condition to check
     * @throws LoopedConditionException if {@code condition} is false
     */
    public static void checkNotLooped(final boolean condition, final Object errorMessage) {
        if (!condition) {
            // Unlike the other checks, this throws LoopedConditionException.
            throw new LoopedConditionException(String.valueOf(errorMessage));
        }
    }

    /**
     * Returns the formatted error message on the given message
     */
    @NonNull
    private static String badElementIndex(final int index, final int size, final String desc) {
        // The negative index is reported before the size is examined, so index -1 with size -2
        // yields a message rather than the IllegalArgumentException.
        if (index < 0) {
            return lenientFormat("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else { // index >= size
            return lenientFormat("%s (%s) must be less than size (%s)", desc, index, size);
        }
    }

    /**
     * Returns the formatted error message on the given message
     */
    @NonNull
    private static String badPositionIndex(final int index, final int size, final String desc) {
        if (index < 0) {
            return lenientFormat("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else { // index > size
            return lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
    }

    /**
     * Returns the formatted error message on the given message
     */
    @NonNull
    private static String badFromToIndex(final int start, final int end, final int size) {
        // start is checked first under its own label, so when both indexes are out of range only
        // start is reported.
        if (start < 0 || start >= size) {
            return badElementIndex(start, size, "start index");
        }
        if (end < 0 || end >= size) {
            return badElementIndex(end, size, "end index");
        } else {
            // This is reached only when both indexes are in range, so the failure must be end <
            // start.
            return lenientFormat("end index (%s) must not be less than start index (%s)", end, start);
        }
    }
}
