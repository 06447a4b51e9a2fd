// Stand-in for the Tapjoy SDK's action request, which the placement listener names.
package com.tapjoy;

public interface TJActionRequest {
}
