package com.welsabex.support;

/**
 * Holds the tag and corresponding processor class together.
 */
public class ProcessorSpec extends TaggedByte {

    /**
     * The Codec class paired with the tag held by TaggedByte.
     */
    public final Class<? extends Codec> targetClass;

    public ProcessorSpec(byte tag, Class<? extends Codec> targetClass) {
        super(tag);
        this.targetClass = targetClass;
    }


}
