/*
 * Declares a generic callback with one method that takes a b_2<T> and returns a T.
 */
package com.airbnb.lottie.value;

import b2.b_2;

public interface SimpleLottieValueCallback<T> {
  T a(b_2<T> info);
}
