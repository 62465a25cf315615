package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for a large ad. No fields yet: the app only declares one.
 */
public class BigAdVO implements Serializable {
}
