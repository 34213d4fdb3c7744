/*
 * Checked IOException subtype that GIF loading declares for failures.
 */
package com.sina.gifdecoder;

import java.io.IOException;

public class GifException extends IOException {}
