package com.ralleno.photograph.common.utils;

/**
 * Generator for cached file names. It generate unique file name for image from
 * its URI.<br />
 */
public interface FileNameGenerator {

    /** Generates unique file name for image defined by URI */
    String generate(String imageUri);
}
