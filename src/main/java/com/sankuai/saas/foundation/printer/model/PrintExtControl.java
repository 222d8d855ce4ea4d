/*
 * Immutable holder of a single print flag, peel, set through the nested Builder; build copies the
 * flag, so later builder changes leave built instances untouched.
 */
package com.sankuai.saas.foundation.printer.model;

/**
 * 打印扩展控制
 */
public class PrintExtControl {
	private boolean peel;

	private PrintExtControl(Builder builder) {
		this.peel = builder.peel;
	}

	public boolean isPeel() {
		return peel;
	}

	public static class Builder {
		private boolean peel;

		public Builder setPeel(boolean peel) {
			this.peel = peel;
			return this;
		}

		public PrintExtControl build() {
			return new PrintExtControl(this);
		}
	}
}
