/*
 * Reply status holding a single error code; zero means success.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Ack implements Serializable {
	public short ErrType;//[0:正常]
}
