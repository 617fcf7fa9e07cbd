#!/usr/bin/env python3
"""Writes the list of files that don't compile yet (one path a line, under src/main/java) into the pom."""
import re, sys
paths = [l.strip().replace('src/main/java/', '') for l in open(sys.argv[1]) if l.strip().startswith('src/main/java/')]
body = ''.join(f'            <exclude>{p}</exclude>\n' for p in sorted(paths))
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- The files that don\'t compile yet[^\n]*\n\s*<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), pom, flags=re.S)
pom = pom.replace('<!--EXCLUDES-->\n', body)
open('pom.xml', 'w').write(pom)
print(len(paths), 'excluded')
