package jp.talrelin.solomon.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A convert between the data type and the String type.
 * 
 * @param <T>
 *            The data type.
 */
final class SolomonConverter<T>
{
    // Declare the list of type T.
    List<T> mValues;
    /**
     * The three lists are parallel: index i in each describes the same entry, and set() requires
     * equal lengths.
     */
    private List<String> mNames;
    private List<Integer> mCommandIndexes;

    /**
     * Constructor
     * 
     * @param values
     *            The instances of type T.
     * @param names
     *            The instances of String type.
     * @param commandIndexes
     *            The commands indexes.
     */
    public SolomonConverter(T[] values, String[] names, int[] commandIndexes)
    {
        // Create the instances of each list.
        mValues = new ArrayList<T>();
        mNames = new ArrayList<String>();
        mCommandIndexes = new ArrayList<Integer>();

        // Set to each list.
        set(values, names, commandIndexes);
    }

    /**
     * Convert the instances of T to the instances of String type.
     * 
     * @param value
     *            The instance of type T.
     * @return The instances of String type.
     */
    public String toString(T value)
    {
        for (int i = 0; i < mValues.size(); i++) {
            // value must not be null. With duplicate values the first match wins.
            if (value.equals(mValues.get(i))) {
                return mNames.get(i);
            }
        }

        // An unknown value gives an empty string.
        return "";
    }

    /**
     * Convert the instances of String to the instances of T type.
     * 
     * @param name
     *            The instance of String type.
     * @return The instance of T type.
     */
    public T toValue(String name)
    {
        for (int i = 0; i < mNames.size(); i++) {
            if (name.equals(mNames.get(i))) {
                return mValues.get(i);
            }
        }

        // An unknown name falls back to the first value. With empty arrays this get(0) throws
        // IndexOutOfBoundsException.
        return mValues.get(0);
    }

    /**
     * Get the command index for the instance of type T.
     * 
     * @param value
     *            The instance of type T.
     * @return The command index for type T.
     */
    public int toCommandIndex(T value)
    {
        for (int i = 0; i < mValues.size(); ++i) {
            if (value.equals(mValues.get(i))) {
                return mCommandIndexes.get(i);
            }
        }

        // -1 means the value is not registered.
        return -1;
    }

    /**
     * Set the instances.
     * 
     * @param values
     *            The instances of type T.
     * @param names
     *            The instances of String type.
     * @param commandIndexes
     *            The commands indexes.
     */
    private void set(T[] values, String[] names, int[] commandIndexes)
    {
        if (values == null || names == null || commandIndexes == null) {
            throw new IllegalArgumentException("The number of elements is invalid.");
        }

        // Empty arrays pass this check and give a converter with no entries.
        if (values.length != names.length || values.length != commandIndexes.length) {
            throw new IllegalArgumentException("The number of elements is invalid.");
        }

        // Initialize the each list.
        mValues.clear();
        mNames.clear();
        mCommandIndexes.clear();

        // Store elements of each parameter to each list.
        for (T value : values) {
            // The lists keep their own references, so later changes to the arrays do not reach the
            // converter.
            mValues.add(value);
        }

        for (String name : names) {
            mNames.add(name);
        }

        for (int commandIndex : commandIndexes) {
            mCommandIndexes.add(commandIndex);
        }

    }

}
