// Stand-in for the Tapjoy SDK's error, which the placement listener names.
package com.tapjoy;

public class TJError {
}
