package com.welsabex.support;

/**
 * The name the screens and pickers use for a FileRepository.
 */
public interface FileProvider extends FileRepository {
}
