/*
 * An empty class that can still pass through Java object serialization.
 */
package com.telrazo.tougu.bean;

import java.io.Serializable;

public class StockSearch implements Serializable {
}
