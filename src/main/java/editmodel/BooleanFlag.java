/*
 * Wraps one mutable boolean so holders can share it by reference; clone returns a field-for-field
 * copy through Object.clone.
 */
package editmodel;

import androidx.annotation.NonNull;

public class BooleanFlag implements Cloneable {
	public boolean flag;

	public boolean isFlag() {
		return this.flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	@NonNull
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
