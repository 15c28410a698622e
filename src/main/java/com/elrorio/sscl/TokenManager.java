/*
 * Splits the characters of a CharReader into Token objects using four lexical states, numbered 0
 * to 3. getNextToken picks a matcher by lexicalState. In state 0, matchInitial tracks fixed
 * character sequences through a chain of per-position methods that narrow a bit mask of
 * still-possible kinds, and falls back to the NFA in runStateMachine when a sequence breaks off.
 * States 1 to 3 use small dedicated matchers. Every matcher reports through the shared fields
 * matchedKind, matchedPos and currentChar, and getNextToken then backs the reader up to the match
 * end. The kind bitmaps then decide whether the match is returned, skipped or extended.
 */
package com.elrorio.sscl;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Token manager that splits the characters read from a CharReader into tokens.
 */


public class TokenManager implements TokenScanner {

	public PrintStream out = System.out;
	public void setOut(PrintStream out) { this.out = out; }
/**
 * Bitmaps tested by testRMask and testTableMask for characters of 128 and above. Each holds four
 * 64-bit words covering the 256 values of one byte: bit (b & 63) of word (b >> 6) stands for byte
 * value b.
 */
static final long[] leadMasks = {
   0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
};
static final long[] identMasks = {
   0x1ff00000fffffffeL, 0xffffffffffffc000L, 0xffffffffL, 0x600000000000000L
};
static final long[] digitMasks = {
   0x0L, 0x0L, 0x0L, 0xff7fffffff7fffffL
};
static final long[] wordMasks = {
   0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL
};
static final long[] symbolMasks = {
   0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffL, 0x0L
};
static final long[] operatorMasks = {
   0xffffffffffffffffL, 0xffffffffffffffffL, 0x0L, 0x0L
};
static final long[] escapeMasks = {
   0x3fffffffffffL, 0x0L, 0x0L, 0x0L
};
/**
 * The NFA states that pushSequence and pushRange push as a group; offsets 0 to 2 push states 5, 7
 * and 8 together.
 */
static final int[] tokenSequences = {
	5, 7, 8,
};
/**
 * Indexed by token kind. buildToken uses a non-null entry as the fixed image and takes the matched
 * input text when the entry is null.
 */
public static final String[] tokenImages = {
	"",
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	"",
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	null,
	null,
	null,
	xorDecode(toCharArrayXor("")),
	null,
	null,
	null,
};
public static final String[] tokenNames = {
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
	xorDecode(toCharArrayXor("")),
};
/**
 * Indexed by token kind. A value of -1 keeps the current lexical state. Kinds 6, 7 and 8 switch to
 * states 1, 2 and 3, and kinds 9, 10 and 11 return to state 0.
 */
public static final int[] nextLexicalState = {
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	1,
	2,
	3,
	0,
	0,
	0,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
	-1,
};
/**
 * Kind k is returned as a token when bit (k & 63) of word (k >> 6) is set. 4294959105 is
 * 0xFFFFE001, so kinds 0 and 13 to 31 are returned.
 */
static final long[] validTokenKinds = {
	4294959105L,
};
/**
 * 3646 is 0xE3E, so kinds 1 to 5 and 9 to 11 are dropped and getNextToken starts a fresh token
 * after them.
 */
static final long[] skipTokenKinds = {
	3646L,
};
/**
 * 3584 is 0xE00, which selects kinds 9, 10 and 11 from the dropped kinds. getNextToken builds
 * these into the chain of special tokens instead of discarding them.
 */
static final long[] moreTokenKinds = {
	3584L,
};
static final long[] specialTokenKinds = {
	4544L,
};


  /** The character source. */
  protected CharReader input;

  // Lookahead state for the DFA matcher.
  private final int[] stateStamps = new int[21];
  /**
   * Two halves of 21 slots each, slots 0 to 20 and 21 to 41. For each character the NFA reads the
   * current states from one half and pushes the next states into the other half. The newline NFA
   * uses halves of 3 slots.
   */
  private final int[] stateStack = new int[42];

  /** The text for the current token. */
  StringBuffer image;

  /** The number of characters in the token. */
  int tokenLength;

  /** The length of the most recent match. */
  int matchedLength;

  /** The most recently read character. */
  protected char currentChar;

  // Lookahead state machine parameters.
  int lexicalState = 0;
  /**
   * reset copies this value into lexicalState.
   */
  int defaultLexicalState = 0;
  /**
   * Next free slot in the half of stateStack being filled.
   */
  int stackTop;
  /**
   * Generation number, raised once per character examined. A state whose stateStamps entry equals
   * it is already queued for the next character.
   */
  int stamp;
  /**
   * Offset from the token start of the last character of the best match so far. The match length
   * is matchedPos + 1.
   */
  int matchedPos;
  /**
   * Kind of the best match so far. Integer.MAX_VALUE means nothing has matched yet.
   */
  int matchedKind;

  /** Constructor accepting CharReader as source for text to lex. */
  public TokenManager(CharReader inputSource) {
    // No other field is set here, so matching starts in lexical state 0 with stamp and stateStamps
    // at their zero defaults.
    input = inputSource;
  }

  /** Constructor accepting CharReader as source for text to lex and 
   * setting the default lexical state. */
  public TokenManager(CharReader i,int lexicalState) {
    this(i);
    // Goes through the range check, so a state outside 0 to 3 throws TokenException.
    setLexicalState(lexicalState);
  }
  
  /**
   * Reset the parse to the specified start point.
   * Any held state is cleared and the new supplied char sequence is used.
  **/
  public void reset(CharReader inputSource) {
    // Drops all matching progress, so the next getNextToken starts fresh on the new source.
    stackTop = 0;
    matchedPos = 0;
    lexicalState = defaultLexicalState;
    input = inputSource;
	// Clears the stamps so that no stale stamp can equal the current one and stop a state from
	// being pushed.
	clearStamps();
  }
  
	private final void clearStamps() {
		final int len = 21;
		// Stamps are set to MIN_VALUE and stamp to MIN_VALUE + 1, so no slot matches.
		// runStateMachine calls this when the counter reaches Integer.MAX_VALUE, so the counter
		// can never wrap around.
		stamp = Integer.MIN_VALUE + 1;
		for (int i = len; i-- > 0;) {
			stateStamps[i] = Integer.MIN_VALUE;
		}
    }

  /**
   * Reset the parse to the specified start point, also setting a lexical state.
   *  Any held state is cleared and the new supplied char sequence is used.
  **/
  public void reset(CharReader inputSource,int lexicalState) {
    reset(inputSource);
    setLexicalState(lexicalState);
  }
  
  /** Set the lexical state for lexing. */
  public void setLexicalState(int lexicalState) {
     // Valid states are 0 to 3, the cases handled by getNextToken. For other values the message
     // joins messages[1], the number and messages[0], with code 2.
     if (lexicalState >= 4 || lexicalState < 0) {
       throw new TokenException(
           messages[1] + lexicalState + messages[0],
           2);
     } else
       this.lexicalState = lexicalState;
  }

  /** Create and return as Token powered by current state. */
  protected Token buildToken() {
    // The reported kind is whatever the last matcher left in matchedKind. Line and column bounds
    // come from the reader's current token.
    Token t = Token.create(matchedKind);
    t.kind = matchedKind;
    String im = tokenImages[matchedKind];
    t.image = (im == null) ? input.getImage() : im;
    t.beginLine = input.getBeginLine();
    t.beginColumn = input.getBeginColumn();
    t.endLine = input.getEndLine();
    t.endColumn = input.getEndColumn();
    return t;
  }

  /** Returns the next token from the input. */
  public Token getNextToken() {
    // specialToken points to the most recent dropped token of kinds 9 to 11. It is attached to
    // whatever token is finally returned, including the end-of-input token.
    Token specialToken = null;
    Token matchedToken = null;
    int curPos = 0;

    // Each pass of this loop begins a new token at the reader's current position. Dropped kinds
    // restart here.
    EOFLoop:
    for(;;) {
      // An IOException from beginToken marks the end of input. It produces a kind 0 token that
      // still carries the pending special tokens.
      try   { currentChar = input.beginToken(); }
      catch(IOException e) { 
         matchedKind = 0;
         matchedToken = buildToken();
         matchedToken.specialToken = specialToken;
         return matchedToken;
      }
      image = null;
      tokenLength = 0;

      for (;;) {
        switch(lexicalState) {
          case 0:
            try { input.backup(0);
              // In state 0, a character of code 32 or below whose bit is set in this mask is
              // skipped, and each beginToken call moves the token start past it. If input ends
              // during the skip, control goes to the outer loop, where the next beginToken call
              // handles the end.
              while (currentChar <= 32 && (0x100003600L & (1L << currentChar)) != 0L)
                currentChar = input.beginToken();
            }
            catch (IOException e1) { continue EOFLoop; }
            // Every matcher starts from the "no match" sentinel and an offset of 0. It overwrites
            // both only when it finds a match.
            matchedKind = Integer.MAX_VALUE;
            matchedPos = 0;
            curPos = matchInitial();
            break;
          case 1:
            matchedKind = Integer.MAX_VALUE;
            matchedPos = 0;
            curPos = matchLongest();
            // When nothing longer than one character matched, the single character becomes kind
            // 12. Kind 12 is neither returned nor dropped, so it is added to the token image and
            // matching continues. For example, 'x' in state 3 gives kind 12 at offset 0.
            if (matchedPos == 0 && matchedKind > 12)
            {
               matchedKind = 12;
            }
            break;
          case 2:
            matchedKind = Integer.MAX_VALUE;
            matchedPos = 0;
            curPos = matchBlockOpen();
            if (matchedPos == 0 && matchedKind > 12)
            {
               matchedKind = 12;
            }
            break;
          case 3:
            matchedKind = Integer.MAX_VALUE;
            matchedPos = 0;
            curPos = matchCommentOpen();
            if (matchedPos == 0 && matchedKind > 12)
            {
               matchedKind = 12;
            }
            break;
        }
        if (matchedKind != Integer.MAX_VALUE)
        {
          // curPos counts the characters the matcher examined, and only matchedPos + 1 of them
          // belong to the match, so the rest are pushed back. For example, curPos 5 with
          // matchedPos 2 backs up 2 characters.
          if (matchedPos + 1 < curPos)
             input.backup(curPos - matchedPos - 1);
          // The kind selects word (kind >> 6) and bit (kind & 63) of the table.
          if ((validTokenKinds[matchedKind >> 6] & 1L << (matchedKind & 077)) != 0L)
          {
             matchedToken = buildToken();
             matchedToken.specialToken = specialToken;
             if (nextLexicalState[matchedKind] != -1)
                lexicalState = nextLexicalState[matchedKind];
             return matchedToken;
          }
          // For a dropped kind in 9 to 11, the new token links to the previous special token in
          // both directions and becomes the newest one. Other dropped kinds are passed to
          // handleToken as null.
          if ((skipTokenKinds[matchedKind >> 6] & 1L << (matchedKind & 077)) != 0L)
          {
             if ((moreTokenKinds[matchedKind >> 6] & 1L << (matchedKind & 077)) != 0L)
             {
                matchedToken = buildToken();
                if (specialToken == null)
                   specialToken = matchedToken;
                else {
                   matchedToken.specialToken = specialToken;
                   specialToken.next = matchedToken;
                   specialToken = matchedToken;
                }
                handleToken(matchedToken);
             } else {
                handleToken(null);
             }
             if (nextLexicalState[matchedKind] != -1)
                lexicalState = nextLexicalState[matchedKind];
             continue EOFLoop;
          }
          // Kinds that are neither returned nor dropped (6, 7, 8 and 12 by these tables) extend
          // the current token. Matching goes on from the next character without calling
          // beginToken, so the final image covers every piece.
          appendImage();
          if (nextLexicalState[matchedKind] != -1)
             lexicalState = nextLexicalState[matchedKind];
          curPos = 0;
          matchedKind = Integer.MAX_VALUE;
          try {
            // If input ends here, the empty catch lets control fall through to the error report
            // below.
            currentChar = input.readChar();
            continue;
          }
          catch (IOException e1) { }
        }
        // The error report starts at the end of the text read so far. One extra character is read
        // and pushed back to learn whether input has ended.
        int error_line = input.getEndLine();
        int error_column = input.getEndColumn();
        String error_after = null;
        boolean EOFSeen = false;
        try { input.readChar(); input.backup(1); }
        catch (IOException e1) {
           EOFSeen = true;
           // At end of input the position moves past the last character: to column 0 of the next
           // line after '\n' or '\r', otherwise one column to the right. The text read is reported
           // only when more than one character was examined.
           error_after = curPos <= 1 ? "" : input.getImage();
           if (currentChar == '\n' || currentChar == '\r') {
              error_line++;
              error_column = 0;
           }
           else
              error_column++;
        }
        if (!EOFSeen) {
           // When input has not ended, the reader steps back one more character before the image
           // is taken for the report.
           input.backup(1);
           error_after = curPos <= 1 ? "" : input.getImage();
        }
        throw new TokenException(EOFSeen, lexicalState, 
            error_line, error_column, error_after, currentChar, 0);
      }
    }
  }
  
	/**
	 * Called once for each dropped kind, with the built token for kinds 9 to 11 and null for the
	 * others. It has no cases, so it does nothing for any kind.
	 */
	void handleToken(Token token) {
		switch (matchedKind) {
		}
	}
	
	/** Accumulates the image of a token that is still being matched. */
	void appendImage() {
		// Each piece adds its length, matchedPos + 1, to tokenLength. Only kind 7 copies the last
		// tokenLength characters into image and resets the count. Every other kind returns early,
		// so its length carries over to the next copy.
		tokenLength += (matchedLength = matchedPos + 1);
		switch (matchedKind) {
		  case 7:
			break;
		  default:
			return;
		}
		if (image == null)
			image = new StringBuffer(new String(input.getSuffix(tokenLength)));
		else
			image.append(new String(input.getSuffix(tokenLength)));
		tokenLength = 0;
		// The copy is followed by a one-character step back in the reader.
		input.backup(1);
	}


// Special methods for testing character sets.

private static final boolean testRMask(int state, int h, int c1,
		long lowBits, long highBits) {
	// Parameters arrive as (high byte, high byte >> 6, low byte >> 6, high-byte bit, low-byte
	// bit). Only high byte 0 is handled, and it checks the low byte in leadMasks, so every
	// character with a high byte other than 0 gives false.
	switch (state) {
	case 0:
		return (leadMasks[c1] & highBits) != 0L;
	}
	return false;
}

private static final boolean testTableMask(int state, int h, int c1,
		long lowBits, long highBits) {
	// Uses the same parameter order as testRMask. High bytes 0, 48, 49, 51 and 61 check the low
	// byte in their own table. Every other high byte checks only its own bit in identMasks,
	// whatever the low byte is. For example, 0x3041 has high byte 48 and checks bit 1 of
	// wordMasks[1].
	switch (state) {
	case 0:
		return (digitMasks[c1] & highBits) != 0L;
	case 48:
		return (wordMasks[c1] & highBits) != 0L;
	case 49:
		return (symbolMasks[c1] & highBits) != 0L;
	case 51:
		return (operatorMasks[c1] & highBits) != 0L;
	case 61:
		return (escapeMasks[c1] & highBits) != 0L;
	default:
		if ((identMasks[h] & lowBits) != 0L)
			return true;
		return false;
	}
}

// Lexing code.

	/** Matches in lexical state 1 up to the end of the line. */
	private final int matchLongest() {
		// Lexical state 1 has a single matcher, the newline NFA started in state 0 at offset 0.
		return runNewlineStateMachine(0, 0);
	}

	/**
	 * The first character selects a mask of kinds that are still possible, where bit k stands for
	 * kind k. For example, '/' gives 0x140, which is kinds 6 and 8. A lone '}' is kind 22 of
	 * length 1, and every other character starts the NFA in state 3.
	 */
	private final int matchInitial() {
		final char ch = currentChar;
		switch (ch) {
		case '$':
			return matchFromMask(0x200000L);

		case '/':
			return matchFromMask(0x140L);

		case 'c':
			return matchFromMask(0x2000000L);

		case 'd':
			return matchFromMask(0x44000000L);

		case 'e':
			return matchFromMask(0x800000L);

		case 'm':
			return matchFromMask(0x1000000L);

		case 'p':
			return matchFromMask(0xc0000L);

		case 's':
			return matchFromMask(0x11e000L);

		case 'w':
			return matchFromMask(0x20000L);

		case '}':
			return recordMatch(0, 22);

		default:
			return runStateMachine(3, 0);
		}
	}

	/**
	 * Reads the character at offset 1. At end of input, stepState(0, mask) may record kind 31 at
	 * offset 0, and 1 is returned as the count of characters examined. For example, a lone 's'
	 * with mask 0x11e000 ends as kind 31.
	 */
	private final int matchFromMask(final long mask) {
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			stepState(0, mask);
			return 1;
		}
		switch (currentChar) {
		case '*':
			if ((mask & 0x100L) != 0L)
				return recordMatchAndRead(1, 8, 0);
			break;
		case '/':
			if ((mask & 0x40L) != 0L)
				return recordMatch(1, 6);
			break;
		case 'a':
			return matchSecondChar(mask, 0x20000L);
		case 'e':
			return matchSecondChar(mask, 0x4011e000L);
		case 'i':
			return matchSecondChar(mask, 0x4000000L);
		case 'o':
			return matchSecondChar(mask, 0x2000000L);
		case 'r':
			return matchSecondChar(mask, 0xc0000L);
		case 's':
			return matchSecondChar(mask, 0x1000000L);
		case 'x':
			return matchSecondChar(mask, 0x800000L);
		case '{':
			if ((mask & 0x200000L) != 0L)
				return recordMatch(1, 21);
			break;
		default:
			break;
		}
		// When the second character fits no candidate, stepState chooses the NFA state that
		// continues from offset 1, using the mask as it was before this character.
		return advanceState(0, mask);
	}

	/**
	 * The return value follows the curPos convention: it is the number of characters examined,
	 * here exactly the match length.
	 */
	private final int recordMatch(int pos, int kind) {
		matchedKind = kind;
		matchedPos = pos;
		return pos + 1;
	}

	/**
	 * Records a match and keeps going in the NFA from nextState, so that a longer match can
	 * replace it. The keyword methods pass state 20, which can extend the match to kind 31.
	 */
	private final int recordMatchAndRead(int pos, int kind, int nextState) {
		matchedKind = kind;
		matchedPos = pos;
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			return pos + 1;
		}
		return runStateMachine(nextState, pos + 1);
	}

	/**
	 * stepState may record a kind-31 fallback and returns the NFA start state for offset state +
	 * 1. When it returns -1, no NFA state applies, and the run stops after one character and
	 * returns state + 2.
	 */
	private final int advanceState(int state, long mask) {
		return runStateMachine(stepState(state, mask), state + 1);
	}

	private final int matchSecondChar(final long mask, long charMask) {
		// Intersecting the masks keeps only the kinds consistent with both characters. If none
		// remain, the method falls back using the mask as it was before this character.
		if ((charMask &= mask) == 0L)
			return advanceState(0, mask);
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			// At end of input the narrowed mask decides the fallback for offset 1, and the 2
			// characters examined are returned.
			stepState(1, charMask);
			return 2;
		}
		switch (currentChar) {
		case 'e':
			return matchThirdChar(charMask, 0x800000L);
		case 'g':
			if ((charMask & 0x1000000L) != 0L)
				return recordMatchAndRead(2, 24, 20);
			break;
		case 'i':
			return matchThirdChar(charMask, 0x20000L);
		case 'l':
			if ((charMask & 0x40000000L) != 0L)
				return recordMatchAndRead(2, 30, 20);
			break;
		case 'n':
			return matchThirdChar(charMask, 0x201e000L);
		case 'o':
			return matchThirdChar(charMask, 0xc0000L);
		case 's':
			return matchThirdChar(charMask, 0x4000000L);
		case 't':
			if ((charMask & 0x100000L) != 0L)
				return recordMatchAndRead(2, 20, 20);
			break;
		default:
			break;
		}
		return advanceState(1, charMask);
	}

	private final int matchThirdChar(final long mask, long charMask) {
		if ((charMask &= mask) == 0L)
			return advanceState(1, mask);
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			stepState(2, charMask);
			return 3;
		}
		switch (currentChar) {
		case 'c':
			if ((charMask & 0x800000L) != 0L)
				return recordMatchAndRead(3, 23, 20);
			return matchBlockKind(charMask, 0x4000000L);
		case 'd':
			if ((charMask & 0x2000L) != 0L) {
				// Kind 13 is recorded at offset 3 without a return, because longer kinds remain
				// possible. stepState case 3 checks matchedPos != 3 so that it does not overwrite
				// this match with kind 31.
				matchedKind = 13;
				matchedPos = 3;
			}
			return matchBlockKind(charMask, 0x1c000L);
		case 'm':
			return matchBlockKind(charMask, 0xc0000L);
		case 'n':
			return matchBlockKind(charMask, 0x2000000L);
		case 't':
			if ((charMask & 0x20000L) != 0L)
				return recordMatchAndRead(3, 17, 20);
			break;
		default:
			break;
		}
		return advanceState(2, charMask);
	}

	/**
	 * Reads the character at offset 4. At end of input it returns 4 after stepState(3) has settled
	 * the fallback.
	 */
	private final int matchBlockKind(final long mask, long charMask) {
		if ((charMask &= mask) == 0L)
			return advanceState(2, mask);
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			stepState(3, charMask);
			return 4;
		}
		switch (currentChar) {
		case 'e':
			return matchFourthChar(charMask, 0x2000000L);
		case 'n':
			return matchFourthChar(charMask, 0x8000L);
		case 'o':
			return matchFourthChar(charMask, 0x4000000L);
		case 'p':
			return matchFourthChar(charMask, 0xc0000L);
		case 'r':
			return matchFourthChar(charMask, 0x4000L);
		case 'w':
			return matchFourthChar(charMask, 0x10000L);
		default:
			return advanceState(3, charMask);
		}
	}

	/**
	 * Reads the character at offset 5.
	 */
	private final int matchFourthChar(final long mask, long charMask) {
		if ((charMask &= mask) == 0L)
			return advanceState(3, mask);
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			stepState(4, charMask);
			return 5;
		}
		switch (currentChar) {
		case 'a':
			return matchFifthChar(charMask, 0x14000L);
		case 'c':
			return matchFifthChar(charMask, 0x2000000L);
		case 'n':
			return matchFifthChar(charMask, 0x4000000L);
		case 'o':
			return matchFifthChar(charMask, 0x8000L);
		case 't':
			if ((charMask & 0x40000L) != 0L) {
				// Kind 18 is recorded at offset 5 while longer kinds stay open. stepState case 5
				// skips its kind-31 fallback when matchedPos is already 5.
				matchedKind = 18;
				matchedPos = 5;
			}
			return matchFifthChar(charMask, 0x80000L);
		default:
			return advanceState(4, charMask);
		}
	}

	/**
	 * Reads the character at offset 6.
	 */
	private final int matchFifthChar(final long mask, long charMask) {
		if ((charMask &= mask) == 0L)
			return advanceState(4, mask);
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			stepState(5, charMask);
			return 6;
		}
		switch (currentChar) {
		case 'i':
			return matchSeventhChar(charMask, 0x10000L);
		case 'm':
			return matchSeventhChar(charMask, 0x80000L);
		case 'n':
			return matchSeventhChar(charMask, 0x4000000L);
		case 't':
			if ((charMask & 0x2000000L) != 0L)
				return recordMatchAndRead(6, 25, 20);
			break;
		case 'w':
			if ((charMask & 0x4000L) != 0L)
				return recordMatchAndRead(6, 14, 20);
			return matchSeventhChar(charMask, 0x8000L);
		default:
			break;
		}
		return advanceState(5, charMask);
	}

	/**
	 * Reads the character at offset 7.
	 */
	private final int matchSeventhChar(final long mask, long charMask) {
		if ((charMask &= mask) == 0L)
			return advanceState(5, mask);
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			stepState(6, charMask);
			return 7;
		}
		switch (currentChar) {
		case 'a':
			return matchEighthChar(charMask, 0x88000L);
		case 'e':
			return matchEighthChar(charMask, 0x4000000L);
		case 't':
			if ((charMask & 0x10000L) != 0L)
				return recordMatchAndRead(7, 16, 20);
			break;
		default:
			break;
		}
		return advanceState(6, charMask);
	}

	/**
	 * Reads the character at offset 8.
	 */
	private final int matchEighthChar(final long mask, long charMask) {
		if ((charMask &= mask) == 0L)
			return advanceState(6, mask);
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			stepState(7, charMask);
			return 8;
		}
		switch (currentChar) {
		case 'c':
			return matchNinthChar(charMask, 0x4000000L);
		case 'i':
			return matchNinthChar(charMask, 0x8000L);
		case 's':
			return matchNinthChar(charMask, 0x80000L);
		default:
			return advanceState(7, charMask);
		}
	}

	/**
	 * Reads the character at offset 9, the last offset the keyword chain reaches. Every match
	 * found here continues in state 20.
	 */
	private final int matchNinthChar(final long mask, long charMask) {
		if ((charMask &= mask) == 0L)
			return advanceState(7, mask);
		try {
			currentChar = input.readChar();
		} catch (IOException eof) {
			stepState(8, charMask);
			return 9;
		}
		switch (currentChar) {
		case 'k':
			if ((charMask & 0x80000L) != 0L)
				return recordMatchAndRead(9, 19, 20);
			break;
		case 't':
			if ((charMask & 0x8000L) != 0L)
				return recordMatchAndRead(9, 15, 20);
			else if ((charMask & 0x4000000L) != 0L)
				return recordMatchAndRead(9, 26, 20);
			break;
		default:
			break;
		}
		return advanceState(8, charMask);
	}
	
	/**
	 * Gives the fallback when the keyword chain breaks off after offset state. For some candidate
	 * kinds it records kind 31 at that offset and returns NFA state 20. Cases 0 and 1 can return
	 * states 2 and 0, which continue the '/' and '*' transitions. -1 means that no NFA state
	 * applies.
	 */
	private final int stepState(int state, final long mask) {
		switch (state) {
		case 0:
			if ((mask & 0x140L) != 0L)
				return 2;
			if ((mask & 0x47bfe000L) != 0L) {
				matchedKind = 31;
				return 20;
			}
			return -1;
		case 1:
			if ((mask & 0x100L) != 0L)
				return 0;
			if ((mask & 0x479fe000L) != 0L) {
				matchedKind = 31;
				matchedPos = 1;
				return 20;
			}
			return -1;
		case 2:
			if ((mask & 0x41100000L) != 0L)
				return 20;
			if ((mask & 0x68fe000L) != 0L) {
				matchedKind = 31;
				matchedPos = 2;
				return 20;
			}
			return -1;
		case 3:
			if ((mask & 0x60c0000L) != 0L) {
				if (matchedPos != 3) {
					matchedKind = 31;
					matchedPos = 3;
				}
				return 20;
			}
			if ((mask & 0x83e000L) != 0L)
				return 20;
			return -1;
		case 4:
			if ((mask & 0x60dc000L) != 0L) {
				matchedKind = 31;
				matchedPos = 4;
				return 20;
			}
			return -1;
		case 5:
			if ((mask & 0x601c000L) != 0L) {
				if (matchedPos != 5) {
					matchedKind = 31;
					matchedPos = 5;
				}
				return 20;
			}
			if ((mask & 0xc0000L) != 0L)
				return 20;
			return -1;
		case 6:
			if ((mask & 0x4098000L) != 0L) {
				matchedKind = 31;
				matchedPos = 6;
				return 20;
			}
			if ((mask & 0x2004000L) != 0L)
				return 20;
			return -1;
		case 7:
			if ((mask & 0x4088000L) != 0L) {
				matchedKind = 31;
				matchedPos = 7;
				return 20;
			}
			if ((mask & 0x10000L) != 0L)
				return 20;
			return -1;
		case 8:
			if ((mask & 0x4088000L) != 0L) {
				matchedKind = 31;
				matchedPos = 8;
				return 20;
			}
			return -1;
		}
		return -1;
	}

	/** Runs the NFA of lexical state 0 from the given state and returns the position after the last character examined. */
	private final int runStateMachine(int state, int curPos) {
		// The NFA lets several states run at once. Each run of the do-loop handles every state in
		// the current half, and each character of input gets one run. Within one character the
		// smallest offered kind number wins, because maxState only ever decreases. A kind found at
		// a later offset replaces an earlier one, so the longest match wins.
		int minState = 0;
		stackTop = 21;
		int j = 1;
		stateStack[0] = state;
		int maxState = Integer.MAX_VALUE;

		// Move through the state transition graph.
		for (;;) {
			if ((++stamp) == Integer.MAX_VALUE)
				clearStamps();
			final char ch = currentChar;
			// Characters below 64 use bit c of a 64-bit mask, and characters 64 to 127 use bit (c
			// & 63). Larger characters go through the bitmap tests.
			if (ch < 64) {
				final long mask = (1L << currentChar);
				do {
					switch (stateStack[--j]) {
					case 0:
						if (currentChar == '*')
							stateStack[stackTop++] = 1;
						break;
					case 1:
						if ((~0x800000000000L & mask) != 0L && maxState > 7)
							maxState = 7;
						break;
					case 2:
						if (currentChar == '*')
							stateStack[stackTop++] = 0;
						break;
					case 3:
						// State 3 is the start state for matchInitial's default case. Depending on
						// the class of the character, it offers kind 28 and moves to state 10,
						// offers kind 31 and moves to state 20, or starts the '"' states or the
						// '/' state.
						if ((0x3fe000000000000L & mask) != 0L) {
							if (maxState > 28)
								maxState = 28;
							markAndPush(10);
						} else if (currentChar == '$') {
							if (maxState > 31)
								maxState = 31;
							markAndPush(20);
						} else if (currentChar == '"')
							pushRange(0, 2);
						else if (currentChar == '/')
							stateStack[stackTop++] = 2;
						break;
					case 4:
					case 6:
						// After a '"', states 5, 7 and 8 run together. Kind 27 is offered only
						// when state 8 sees another '"'.
						if (currentChar == '"')
							pushRange(0, 2);
						break;
					case 5:
						if ((~0x400002400L & mask) != 0L)
							pushRange(0, 2);
						break;
					case 8:
						if (currentChar == '"' && maxState > 27)
							maxState = 27;
						break;
					case 9:
						if ((0x3fe000000000000L & mask) == 0L)
							break;
						if (maxState > 28)
							maxState = 28;
						markAndPush(10);
						break;
					case 10:
						if ((0x3ff000000000000L & mask) == 0L)
							break;
						if (maxState > 28)
							maxState = 28;
						markAndPush(10);
						break;
					case 19:
						if (currentChar != '$')
							break;
						if (maxState > 31)
							maxState = 31;
						markAndPush(20);
						break;
					case 20:
						if ((0x3ff001000000000L & mask) == 0L)
							break;
						if (maxState > 31)
							maxState = 31;
						markAndPush(20);
						break;
					default:
						break;
					}
				} while (j != minState);
			} else if (ch < 128) {
				final long mask = (1L << (currentChar & 077));
				do {
					switch (stateStack[--j]) {
					case 1:
						if (maxState > 7)
							maxState = 7;
						break;
					case 3:
						if ((0x7fffffe87fffffeL & mask) != 0L) {
							if (maxState > 31)
								maxState = 31;
							markAndPush(20);
						}
						if (currentChar == 'f')
							stateStack[stackTop++] = 17;
						else if (currentChar == 't')
							stateStack[stackTop++] = 13;
						break;
					case 5:
						pushSequence(0, 2);
						break;
					case 7:
						if (currentChar == '\\')
							stateStack[stackTop++] = 6;
						break;
					case 11:
						if (currentChar == 'e' && maxState > 29)
							maxState = 29;
						break;
					// States 13, 12 and 11 follow 't', 'r', 'u' and 'e', and states 17, 16, 15 and
					// 11 follow 'f', 'a', 'l', 's' and 'e'. State 11 offers kind 29 on the final
					// 'e'. If state 20 also accepts at that offset, the smaller number, 29, is
					// kept.
					case 12:
						if (currentChar == 'u')
							markAndPush(11);
						break;
					case 13:
						if (currentChar == 'r')
							stateStack[stackTop++] = 12;
						break;
					case 14:
						if (currentChar == 't')
							stateStack[stackTop++] = 13;
						break;
					case 15:
						if (currentChar == 's')
							markAndPush(11);
						break;
					case 16:
						if (currentChar == 'l')
							stateStack[stackTop++] = 15;
						break;
					case 17:
						if (currentChar == 'a')
							stateStack[stackTop++] = 16;
						break;
					case 18:
						if (currentChar == 'f')
							stateStack[stackTop++] = 17;
						break;
					case 19:
					case 20:
						if ((0x7fffffe87fffffeL & mask) == 0L)
							break;
						if (maxState > 31)
							maxState = 31;
						markAndPush(20);
						break;
					default:
						break;
					}
				} while (j != minState);
			} else {
				// Splits the character into its high and low bytes, each as a word index and a
				// bit, in the form that testRMask and testTableMask expect.
				int hiByte = ch >> 8;
				int hiIndex = hiByte >> 6;
				long hiMask = 1L << (hiByte & 077);
				int loIndex = (ch & 0xff) >> 6;
				long loMask = 1L << (ch & 077);

				do {
					switch (stateStack[--j]) {
					case 1:
						if (testRMask(hiByte, hiIndex, loIndex, hiMask, loMask) && maxState > 7)
							maxState = 7;
						break;
					case 3:
					case 20:
						if (!testTableMask(hiByte, hiIndex, loIndex, hiMask, loMask))
							break;
						if (maxState > 31)
							maxState = 31;
						markAndPush(20);
						break;
					case 5:
						if (testRMask(hiByte, hiIndex, loIndex, hiMask, loMask))
							pushSequence(0, 2);
						break;
					default:
						break;
					}
				} while (j != minState);
			}
			// The best kind offered at this offset becomes the current match ending here. maxState
			// is then reset for the next character.
			if (maxState != Integer.MAX_VALUE) {
				matchedKind = maxState;
				matchedPos = curPos;
				maxState = Integer.MAX_VALUE;
			}
			// The swap alternates the halves. The first pass reads slots [0, 1) and pushes from
			// 21. After the swap, j becomes the old stackTop, stackTop becomes 0 and minState
			// becomes 21, so the next pass reads [21, j) and pushes from 0. The run ends when
			// nothing was pushed or input runs out, and returns the count of characters examined.
			++curPos;
			// Swap the two halves of the state stack; stop when no new states were added.
			if ((j = stackTop) == (minState = 21 - (stackTop = minState)))
				return curPos;
			try {
				currentChar = input.readChar();
			} catch (IOException e) {
				return curPos;
			}
		}
	}

	/** Runs the NFA of lexical state 1, which matches a line end. */
	private final int runNewlineStateMachine(int state, int curPos) {
		// Works like runStateMachine with halves of 3 slots. State 0 offers kind 9 for characters
		// in its mask, and '\r' leads to state 1, which offers kind 9 again on '\n'. So "\r\n"
		// becomes a single two-character match. Characters of 64 and above have no transitions and
		// end the run.
		int minState = 0;
		stackTop = 3;
		int j = 1;
		stateStack[0] = state;
		int maxState = Integer.MAX_VALUE;

		for (;;) {
			if ((++stamp) == Integer.MAX_VALUE)
				clearStamps();
			final char ch = currentChar;
			if (ch < 64) {
				final long mask = (1L << currentChar);
				do {
					switch (stateStack[--j]) {
					case 0:
						if ((0x2400L & mask) != 0L) {
							if (maxState > 9)
								maxState = 9;
						}
						if (currentChar == '\r')
							stateStack[stackTop++] = 1;
						break;
					case 1:
						if (currentChar == '\n' && maxState > 9)
							maxState = 9;
						break;
					case 2:
						if (currentChar == '\r')
							stateStack[stackTop++] = 1;
						break;
					default:
						break;
					}
				} while (j != minState);
			} else if (ch < 128) {
				final long mask = (1L << (currentChar & 077));
				do {
					switch (stateStack[--j]) {
					default:
						break;
					}
				} while (j != minState);
			} else {
				int hiByte = ch >> 8;
				int hiIndex = hiByte >> 6;
				long hiMask = 1L << (hiByte & 077);
				int loIndex = (ch & 0xff) >> 6;
				long loMask = 1L << (ch & 077);
				do {
					switch (stateStack[--j]) {
					default:
						break;
					}
				} while (j != minState);
			}
			if (maxState != Integer.MAX_VALUE) {
				matchedKind = maxState;
				matchedPos = curPos;
				maxState = Integer.MAX_VALUE;
			}
			++curPos;
			if ((j = stackTop) == (minState = 3 - (stackTop = minState)))
				return curPos;
			try {
				currentChar = input.readChar();
			} catch (IOException e) {
				return curPos;
			}
		}
	}
	
	private final void markAndPush(int state) {
		// A state is queued at most once per character, because its stamp is set to the current
		// generation when it is pushed.
		if (stateStamps[state] == stamp) {
			return;
		}
		stateStack[stackTop++] = state;
		stateStamps[state] = stamp;
	}

	/**
	 * Pushes tokenSequences[offset] to tokenSequences[endIdx], both included, without the stamp
	 * check that markAndPush applies.
	 */
	private final void pushSequence(int offset, final int endIdx) {
		do {
			stateStack[stackTop++] = tokenSequences[offset];
		} while (offset++ != endIdx);
	}
	
	private final void pushPair(int state1, int state2) {
		markAndPush(state1);
		markAndPush(state2);
	}
	
	/**
	 * Pushes the same range as pushSequence, but through markAndPush, so states already queued for
	 * this character are skipped.
	 */
	private final void pushRange(int offset, final int endIdx) {
		do {
			markAndPush(tokenSequences[offset]);
		} while (offset++ != endIdx);
	}
	
	private final void pushTwo(final int offset) {
		markAndPush(tokenSequences[offset]);
		markAndPush(tokenSequences[offset+1]);
	}

  /* Comment Detection */

  private final int matchCommentOpen() {
        // In lexical state 3, only '*' followed by '/' matches, as kind 11 of length 2, whose bit
        // is 2048. A '*' followed by anything else returns 2 with nothing recorded, so
        // getNextToken makes it kind 12 and backs up 1 to reread the second character.
        final char c = currentChar;
        switch (c) {
          case '*':
            return matchCommentKind(2048L);

        }    
        return 1;
  }

  private final int matchCommentKind(long charMask) {
  try {
    currentChar = input.readChar();
  }
  catch (IOException eof) {
    return 1;
  }
    switch (currentChar) {
      case '/':
        if ((charMask & 0x800L) != 0L) {
              return recordMatch(1, 11);
          }
      default: 
    }
  return 2;
  }
    
  /* Block Detection */
  
  private final int matchBlockOpen() {
        // Lexical state 2 works the same way as state 3, but '*' followed by '/' gives kind 10,
        // whose bit is 1024.
        final char c = currentChar;
        switch (c) {
          case '*':
            return matchBlockKindOpen(1024L);

        }    
        return 1;
  }

  private final int matchBlockKindOpen(long charMask) {
  try {
    currentChar = input.readChar();
  }
  catch (IOException eof) {
    return 1;
  }
    switch (currentChar) {
      case '/':
        if ((charMask & 0x400L) != 0L) {
              return recordMatch(1, 10);
          }
      default: 
    }
  return 2;
  }

    /**
     * The two fragments of the setLexicalState error message, built when the class is initialized.
     */
    private static final String[] messages = {
		xorDecode(toCharArrayXor(
			""
		)),
		xorDecode(toCharArrayXor(
			""
		)),
    };

    /**
     * Copies the string into a new array. A one-character string has its only character XORed with
     * 3, and longer or empty strings are left as they are. Combined with xorDecode, which XORs
     * index 0 with 8, a single character ends up XORed with 0x0b.
     */
    private static char[] toCharArrayXor(final String s) {
		final char[] buf = s.toCharArray();
		int c;
		if (buf.length == 1) {
			c = buf[0];
			c ^= 0x0003;
			buf[0] = (char) c;
		}
		return buf;
	}

    // Decodes the obfuscated string constants with a five-character XOR key.
    private static String xorDecode(final char[] s) {
		int len = s.length;
		char[] chars = s;
		for (int i = 0; i < len; i++) {
			int c = chars[i];
			// The key depends on the index modulo 5. For example, index 7 uses 0x000a and index 9
			// uses 0x0003.
			switch (i % 5) {
			case 0:
				c ^= 0x0008;
				break;
			case 1:
				c ^= 0x0077;
				break;
			case 2:
				c ^= 0x000a;
				break;
			case 3:
				c ^= 0x0062;
				break;
			default:
				c ^= 0x0003;
				break;
			}
			chars[i] = (char) c;
		}
		// The array passed in is changed in place. Interning makes equal results share one String
		// instance.
		return new String(chars).intern();
	}


}
