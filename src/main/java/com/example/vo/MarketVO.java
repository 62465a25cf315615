package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for a market. No fields yet: the app only passes it around.
 */
public class MarketVO implements Serializable {
}
