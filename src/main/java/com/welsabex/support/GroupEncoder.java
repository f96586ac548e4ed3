/*
 * Packs characters into 6-bit values, four values to three bytes, through the shared
 * EncoderContext. encode loops until the look-ahead picks another mode, then finishEncoding
 * flushes the partial group and always resets the mode to 0.
 */
package com.welsabex.support;

final class GroupEncoder implements Transcoder {
	/**
	 * Builds a 24-bit number from up to four values, counting missing ones as zero, and keeps one
	 * to three top bytes depending on how many values remain; 1,2,3,4 give 0x0420C4, which is
	 * bytes 04 20 C4.
	 */
	private static String encodeGroup(CharSequence value, int first) {
		int remaining = value.length() - first;
		if (remaining == 0)
			throw new IllegalStateException("StringBuilder must not be empty");
		int c1 = value.charAt(first);
		int c2 = remaining >= 2 ? value.charAt(first + 1) : 0;
		int c3 = remaining >= 3 ? value.charAt(first + 2) : 0;
		int c4 = remaining >= 4 ? value.charAt(first + 3) : 0;
		int v = (c1 << 18) + (c2 << 12) + (c3 << 6) + c4;
		char e1 = (char) ((v >> 16) & 0xff);
		char e2 = (char) ((v >> 8) & 0xff);
		char e3 = (char) (v & 0xff);
		StringBuilder sb = new StringBuilder(3);
		sb.append(e1);
		if (remaining >= 2)
			sb.append(e2);
		if (remaining >= 3)
			sb.append(e3);
		return sb.toString();
	}

	/**
	 * Nothing is written when only the terminator is left, two or fewer codewords are free, and
	 * those already fit the remaining stream.
	 */
	private static void finishEncoding(EncoderContext context,
			CharSequence buffer) {
		try {
			int count = buffer.length();
			if (count == 0)
				return;
			int symbolCapacity;
			if (count == 1) {
				context.ensureCapacityForCodewords();
				symbolCapacity = context.getSymbolInfo().getCapacity()
						- context.getCodewordCount();
				int streamCapacity = context.getRemainingCount();
				if (streamCapacity > symbolCapacity) {
					context.ensureCapacity(context.getCodewordCount() + 1);
					symbolCapacity = context.getSymbolInfo().getCapacity()
							- context.getCodewordCount();
				}
				if (symbolCapacity <= 2 && streamCapacity <= symbolCapacity)
					return;
			}
			if (count > 4)
				throw new IllegalStateException("Count must not exceed 4");
			int rest = count - 1;
			String encoded = encodeGroup(buffer, 0);
			boolean endOfSymbolReached = !context.hasMoreChars();
			boolean restInLatin = endOfSymbolReached && rest <= 2;
			if (rest <= 2) {
				context.ensureCapacity(context.getCodewordCount() + rest);
				if (context.getSymbolInfo().getCapacity()
						- context.getCodewordCount() >= 3) {
					restInLatin = false;
					context.ensureCapacity(context.getCodewordCount()
							+ encoded.length());
				}
			}

			// When input has ended, at most two data values precede the terminator, and fewer than
			// three codewords are free, pos rewinds by rest so those characters are encoded again
			// in mode 0.
			if (restInLatin) {
				context.clearSymbolInfo();
				context.pos -= rest;
			} else
				context.writeString(encoded);
		} finally {
			context.setNewEncodingMode(0);
		}
	}

	/**
	 * ' ' to '?' stay as 32 to 63 and '@' to '^' become 0 to 30, so each value fits in 6 bits; any
	 * other character goes to CharUtil.checkChar.
	 */
	private static void appendChar(char c, StringBuilder sb) {
		if (c >= ' ' && c <= '?')
			sb.append(c);
		else if (c >= '@' && c <= '^')
			sb.append((char) (c - 64));
		else
			CharUtil.checkChar(c);
	}

	@Override
	public void encode(EncoderContext context) {
		StringBuilder buffer = new StringBuilder();
		while (context.hasMoreChars()) {
			appendChar(context.currentChar(), buffer);
			context.pos++;
			if (buffer.length() >= 4) {
				context.writeString(encodeGroup(buffer, 0));
				buffer.delete(0, 4);
				int newMode = CharUtil.lookAhead(context.getMessage(),
						context.pos, unitSize());
				if (newMode != unitSize()) {
					context.setNewEncodingMode(0);
					break;
				}
			}
		}
		// terminator appended directly, bypassing the character check
		buffer.append('\u001f');
		finishEncoding(context, buffer);
	}

	public int unitSize() {
		return 4;
	}
}
