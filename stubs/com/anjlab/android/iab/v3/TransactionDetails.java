// Stand-in for the in-app billing library, which can't be had here.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
