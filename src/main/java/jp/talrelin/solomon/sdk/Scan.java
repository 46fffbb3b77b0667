package jp.talrelin.solomon.sdk;

/**
 * Defines various specifications used for scanning.
 * 
 */
public final class Scan
{

    /**
     * The camera mode type.
     * 
     */
    enum CameraModeType
    {
        /**
         * Package-private, unlike the public types here, so only this package can use it.
         */
        IMAGE_STREAMING,
        READ_MENU_CODE,
    }

    /**
     * The aimer type.
     * 
     */
    enum AimerType
    {
        LASER,
        LED,
    }

    /**
     * The buzzer type.
     * 
     */
    public enum BuzzerType
    {
        OFF,
        SHORT,
        LONG,
        EXTERNAL,
    }

    /**
     * The buzzer volume type.
     * 
     */
    public enum BuzzerVolumeType
    {
        /**
         * Listed from MIN to MAX; reordering them changes their ordinal values.
         */
        MIN,
        LOW,
        MEDIUM,
        MEDIUM_HIGH,
        HIGH,
        MAX,
    }

    /**
     * The read type.
     * 
     */
    public enum ReadType
    {
        SINGLE,
        CONTINUOUS,
    }

    /**
     * The decode view type.
     * 
     */
    public enum DecodeViewType
    {
        NON,
        FULL,
    }

    /**
     * Constructor.
     */
    private Scan()
    {
        // Does not anything.
    }

}
