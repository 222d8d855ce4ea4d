/*
 * Maps Android key codes from a keyboard-style scanner to characters. A single lazily created
 * instance holds three tables filled once in the constructor: key codes to ignore, extra visible
 * key codes outside the digit and letter ranges, and a shifted/plain character pair for each digit
 * and symbol key. Callers check isIgnoreKeyCode and isVisibleKeyCode first, then call
 * convertVisibleChar for visible keys. That method resolves letters by arithmetic and every other
 * key through the pair table.
 */
package com.sankuai.saas.foundation.scancode.usbscanner;

import android.util.Pair;
import android.util.SparseArray;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

public class UsbScanKeyCodeManager {
	/**
	 * Keys that are never treated as scan input; only membership matters, not order.
	 */
	private final Set<Integer> IGNORE_KEYCODE;
	/**
	 * 字母键按 shift 状态转换为大写或小写字母；
	 * 其余可见键从映射表中取 Pair(按住 shift 的字符, 普通字符)，找不到时返回 0。
	 */
	public char convertVisibleChar(int keyCode, boolean shiftPressed) {
		// Relies on KEYCODE_A through KEYCODE_Z being consecutive: KEYCODE_C with shift gives 'A'
		// + 2 = 'C', and without shift gives 'c'.
		if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			return (char) ((shiftPressed ? 'A' : 'a') + (keyCode - KeyEvent.KEYCODE_A));
		} else {
			final Pair<Character, Character> pair = VISIBLE_KEYCODE_MAP.get(keyCode);
			// Returns char 0 for a key code with no pair, which callers read as not convertible;
			// pair.first is the shifted character and pair.second the plain one.
			return pair == null ? 0 : (shiftPressed ? pair.first : pair.second);
		}
	}

	/**
	 * Every code added here must also get a pair in VISIBLE_KEYCODE_MAP, otherwise
	 * isVisibleKeyCode accepts it while convertVisibleChar yields 0.
	 */
	private final Set<Integer> EXT_VISIBLE_KEYCODE;
	private final SparseArray<Pair<Character, Character>> VISIBLE_KEYCODE_MAP;

	private UsbScanKeyCodeManager() {
		this.IGNORE_KEYCODE = new HashSet<>();
		this.EXT_VISIBLE_KEYCODE = new HashSet<>();
		this.VISIBLE_KEYCODE_MAP = new SparseArray<>();
		this.init();
	}

	/**
	 * The holder class is initialised on the first call, so the tables are built once, lazily,
	 * under the JVM's class-initialisation locking.
	 */
	public static UsbScanKeyCodeManager getInstance() {
		return InnerHolder.INSTANCE;
	}

	private void init() {
		//忽略的内容
		IGNORE_KEYCODE.add(KeyEvent.KEYCODE_BACK);//返回
		IGNORE_KEYCODE.add(KeyEvent.KEYCODE_VOLUME_DOWN);//音量减
		IGNORE_KEYCODE.add(KeyEvent.KEYCODE_VOLUME_UP);//音量加
		IGNORE_KEYCODE.add(KeyEvent.KEYCODE_VOLUME_MUTE);//静音
		IGNORE_KEYCODE.add(KeyEvent.KEYCODE_POWER);//电源
		IGNORE_KEYCODE.add(KeyEvent.KEYCODE_HOME);//主页


		//此部分字符不在 KEYCODE_0 到 KEYCODE_9、KEYCODE_A 到 KEYCODE_Z 之间
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_NUMPAD_SUBTRACT);//数字键盘减号 -
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_MINUS);//减号键 -
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_EQUALS);//等号键 =
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_NUMPAD_ADD);//数字键盘加号 +
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_GRAVE);//反引号键 `
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_BACKSLASH);//反斜杠键 \
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_LEFT_BRACKET);//左方括号键 [
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_RIGHT_BRACKET);//右方括号键 ]
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_SEMICOLON);//分号键 ;
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_APOSTROPHE);//单引号键 '
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_COMMA);//逗号键 ,
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_PERIOD);//句号键 .
		EXT_VISIBLE_KEYCODE.add(KeyEvent.KEYCODE_SLASH);//斜杠键 /

		// Digits need pairs here even though isVisibleKeyCode accepts them by range: without an
		// entry, a digit key would convert to 0.
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_0, Pair.create(')', '0'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_1, Pair.create('!', '1'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_2, Pair.create('@', '2'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_3, Pair.create('#', '3'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_4, Pair.create('$', '4'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_5, Pair.create('%', '5'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_6, Pair.create('^', '6'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_7, Pair.create('&', '7'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_8, Pair.create('*', '8'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_9, Pair.create('(', '9'));
		// The numpad minus and plus keys give the same character with or without shift.
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, Pair.create('-', '-'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_MINUS, Pair.create('_', '-'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_EQUALS, Pair.create('+', '='));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_NUMPAD_ADD, Pair.create('+', '+'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_GRAVE, Pair.create('~', '`'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_BACKSLASH, Pair.create('|', '\\'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_LEFT_BRACKET, Pair.create('{', '['));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_RIGHT_BRACKET, Pair.create('}', ']'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_SEMICOLON, Pair.create(':', ';'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_APOSTROPHE, Pair.create('"', '\''));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_COMMA, Pair.create('<', ','));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_PERIOD, Pair.create('>', '.'));
		VISIBLE_KEYCODE_MAP.put(KeyEvent.KEYCODE_SLASH, Pair.create('?', '/'));
	}

	/**
	 * 忽略keycode的功能
	 */
	public boolean isIgnoreKeyCode(int keyCode) {
		return IGNORE_KEYCODE.contains(keyCode);
	}

	/**
	 * 判断是不是可见的keycode，如字母，数字，符号等
	 */
	public boolean isVisibleKeyCode(int keyCode) {
		// Digits and letters are matched as ranges, and symbols only when listed in
		// EXT_VISIBLE_KEYCODE, so a symbol present only in the map is not visible.
		return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9
				|| keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z
				|| EXT_VISIBLE_KEYCODE.contains(keyCode);
	}

	private static class InnerHolder {
		private static final UsbScanKeyCodeManager INSTANCE = new UsbScanKeyCodeManager();
	}

}
