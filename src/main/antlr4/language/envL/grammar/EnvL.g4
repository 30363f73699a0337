grammar EnvL;

// A program is a list of declarations "name = activity."
program : declaration* EOF ;

declaration : NAME '=' activity '.' ;

// Alternatives are listed from the tightest binding to the loosest.
activity
  : activity op=('*' | '+' | '?')   # postfix
  | activity '{' INT ':' INT '}'    # interval
  | activity ';' activity           # sequence
  | activity '[]' activity          # alternative
  | activity '||' activity          # parallel
  | '(' activity ')'                # paren
  | event                           # eventActivity
  | reference                       # referenceActivity
  ;

event : inputEvent | outputEvent ;

inputEvent : INPUT ;

outputEvent : OUTPUT ;

reference : NAME ;

// Inside an event a backslash escapes the next character, so that the closing delimiter may appear.
INPUT : '/' ('\\' . | ~[\\>])* '>' ;
OUTPUT : '<' ('\\' . | ~[\\/])* '/' ;

INT : [0-9]+ ;
NAME : [a-zA-Z_] [a-zA-Z_0-9]* ;
WS : [ \t\r\n]+ -> skip ;
