package selrovo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConstraintSet extends Constraint {
   private Map byKey;
   private Constraint single;
   private Constraint fallback;
   private ConstraintSet parent;
   private boolean changed = false;


   public ConstraintSet (Map byKey) {
      this(byKey, null);
   }

   public ConstraintSet (Map byKey, Constraint fallback) {
      super(null);
      this.byKey = byKey;
      this.fallback = fallback;
   }

   @Override
   public Artifact resolve () {
      return (this.single != null) ? this.single.resolve() : Constraint.EMPTY.resolve();
   }

   @Override
   public Constraint unwrap () {
      return null;
   }

   @Override
   public int cardinality () {
      return 1;
   }

   @Override
   public boolean isUniversal () {
      return false;
   }

   @Override
   boolean consumeChanged () {
      boolean changed = this.changed;
      this.changed = false;
      return changed;
   }

   @Override
   public boolean addTerm (Constraint other) {
      throw new UnsupportedOperationException(decryptString(24269, -31101));
   }

   public boolean mergeWith (Constraint other) {
      if (this.single != null) return other.addTerm(this.single);
      if (Constraint.EMPTY.equals(other)) return true;
      if (this.fallback != null && !other.addTerm(this.fallback)) {
         this.fallback = null;
      }
      Map map = intersectWith(this, other);
      if (map.size() == 1 && this.fallback == null) {
         this.single = Constraint.of((Artifact) map.values().iterator().next());
         propagateSingle();
         return true;
      }
      if (map.size() >= 1) {
         this.byKey = map;
         propagateIndex();
         return true;
      }
      if (this.fallback != null) {
         this.single = this.fallback;
         propagateSingle();
         return true;
      }

      return false;
   }

   private void propagateIndex () {
      for (ConstraintSet node = this.parent; node != null; node = node.parent) {
         node.byKey = this.byKey;
         node.fallback = this.fallback;
      }
   }

   private void propagateSingle () {
      for (ConstraintSet node = this.parent; node != null; node = node.parent)
         node.single = this.single;
   }

   @Override
   public boolean isConstant () {
      return true;
   }

   private Map indexByKey (ConstraintSet set) {
      Map map = new HashMap();
      for (Iterator i = set.byKey.values().iterator(); i.hasNext(); ) {
         Artifact artifact = (Artifact) i.next();
         map.put(artifact.getKey(), artifact);
         indexArtifact(artifact, map);
      }
      return map;
   }

   private Map intersectIndex (ConstraintSet first, ConstraintSet second) {
      return intersectMaps(indexByKey(first), indexByKey(second));
   }

   private Map intersectWith (ConstraintSet set, Constraint constraint) {
      return intersectMaps(indexByKey(set), indexArtifact(constraint.resolve(), null));
   }

   private boolean containsAncestor (ConstraintSet node) {
      for (; node != null; node = node.parent) {
         if (node == this) return true;
      }
      return false;
   }

   @Override
   public Constraint intersect (Constraint other) {
      if (this == other) return this;
      if (other == Constraint.UNCONSTRAINED) return this;
      if (other == Constraint.CONFLICT) return Constraint.CONFLICT;
      if (other == null) return this;
      if (this.single != null) return this.single.intersect(other);
      if (this.fallback != null) {
         Constraint result = this.fallback.intersect(other);
         // the fallback only counts as changed when it differs or reports a change itself
         if (!result.equals(this.fallback) || result.consumeChanged()) {
            this.fallback = Constraint.EMPTY.equals(result) ? null : result;
            this.changed = true;
         }
      }

      Map map = null;
      if (!(other instanceof ConstraintSet)) {
         map = intersectWith(this, other);
      } else {
         ConstraintSet otherSet = (ConstraintSet) other;
         if (otherSet.single != null) {
            map = intersectWith(this, otherSet.single);
         } else {
            map = intersectIndex(otherSet, this);
            if (!containsAncestor(otherSet)) this.parent = otherSet;
         }
      }

      if (map.size() > 1 ||
         map.size() == 1 && this.fallback != null) {
         // still a set of alternatives: note whether the keys differ from the previous ones
         if (map.size() != this.byKey.size()) {
            this.changed = true;
         } else if (!this.changed) {
            Iterator i = map.keySet().iterator();
            while (i.hasNext()) {
               if (!this.byKey.containsKey(i.next())) {
                  this.changed = true;
                  break;
               }
            }
         }
      } else {
         // collapsed to at most one alternative
         if (map.size() == 1) {
            this.single = Constraint.of((Artifact) map.values().iterator().next());
         } else if (this.fallback != null) {
            this.single = this.fallback;
         } else {
            this.single = Constraint.EMPTY;
         }
         propagateSingle();
         return this.single;
      }

      this.byKey = map;
      propagateIndex();
      return this;
   }

   @Override
   public boolean equals (Object o) {
      if (!(o instanceof ConstraintSet)) return false;
      ConstraintSet that = (ConstraintSet) o;
      if (this.single != null) return this.single.equals(that.single);
      if (that.single != null) return false;
      return this.byKey.keySet().equals(that.byKey.keySet());
   }

   @Override
   public String toString () {
      if (this.single != null) return this.single.toString();
      StringBuffer buffer = new StringBuffer("");
      for (Iterator i = this.byKey.keySet().iterator(); i.hasNext(); )
         buffer.append(i.next()).append(decryptString(24271, 25247));

      buffer.setLength(buffer.length() - 2);
      if (this.fallback != null) buffer.append(decryptString(24270, 28761)).append(this.fallback.toString());
      buffer.append("");
      return buffer.toString();
   }

   /**
    * Adds the interfaces that the artifact is or implements to the map (a new
    * one when it is null), by key.  Interfaces whose class files cannot be
    * found are left out: no other type can share them.
    */
   static Map indexArtifact (Artifact artifact, Map map) {
      if (map == null) map = new HashMap();
      try {
         if (ClassUtil.isInterface(artifact.getModifiers())) map.put(artifact.getKey(), artifact);
         Artifact[] interfaces = artifact.getInterfaces();
         for (int i = 0; i < interfaces.length; i++) indexArtifact(interfaces[i], map);
         Artifact superclass = artifact.getSuperclass();
         if (superclass != null) indexArtifact(superclass, map);
      } catch (CompileException e) {
      }
      return map;
   }

   /**
    * Returns the entries of the first map whose keys the second map has too.
    */
   static Map intersectMaps (Map first, Map second) {
      Map map = new HashMap(first);
      map.keySet().retainAll(second.keySet());
      return map;
   }

   private static final String encodedStrings[];
   private static final String decodedStrings[];

   // Unpacks the encoded string table; each entry is prefixed by its length
   static {
      String is[] = new String[3];
      java.util.Arrays.fill(is, "");
      int j = 0;
      String strs = "";
      int length = "".length();
      char chunk = '\u0002';
      int k = -1;
      while (length > 0) {
         k++;
         char chars[] = strs.substring(k, k + chunk).toCharArray();
         int jj = 0;
         do {
            int mask;
            switch (jj % 7) {
               case 0:
                  mask = 101;
                  break;
               case 1:
                  mask = 19;
                  break;
               case 2:
                  mask = 71;
                  break;
               case 3:
                  mask = 60;
                  break;
               case 4:
                  mask = 6;
                  break;
               case 5:
                  mask = 1;
                  break;
               default:
                  mask = 116;
                  break;
            }
            chars[jj] = (char) (chars[jj] ^ (31 ^ mask));
            jj++;
         } while (jj < chars.length);
         is[j++] = new String(chars).intern();
         if ((k += chunk) < length) {
            chunk = strs.charAt(k);
            continue;
         }
         break;
      }
      encodedStrings = is;
      decodedStrings = new String[3];
   }

   // Decodes and caches an entry of the string table
   private static String decryptString (int i, int j) {
      i = (i ^ 24271) & 0xffff;
      if (decodedStrings[i] == null) {
         char [] encodedString;
         encodedString = encodedStrings[i].toCharArray();
         int key;

         switch ((encodedString.length > 0 ? encodedString[0] : 0) & 0xFF) {
            case 0:
               key = 205;
               break;
            case 1:
               key = 89;
               break;
            case 2:
               key = 175;
               break;
            case 3:
               key = 112;
               break;
            case 4:
               key = 138;
               break;
            case 5:
               key = 0;
               break;
            case 6:
               key = 210;
               break;
            case 7:
               key = 167;
               break;
            case 8:
               key = 136;
               break;
            case 9:
               key = 116;
               break;
            case 10:
               key = 40;
               break;
            case 11:
               key = 140;
               break;
            case 12:
               key = 24;
               break;
            case 13:
               key = 158;
               break;
            case 14:
               key = 55;
               break;
            case 15:
               key = 108;
               break;
            case 16:
               key = 69;
               break;
            case 17:
               key = 188;
               break;
            case 18:
               key = 36;
               break;
            case 19:
               key = 206;
               break;
            case 20:
               key = 171;
               break;
            case 21:
               key = 207;
               break;
            case 22:
               key = 2;
               break;
            case 23:
               key = 37;
               break;
            case 24:
               key = 100;
               break;
            case 25:
               key = 236;
               break;
            case 26:
               key = 165;
               break;
            case 27:
               key = 231;
               break;
            case 28:
               key = 213;
               break;
            case 29:
               key = 246;
               break;
            case 30:
               key = 128;
               break;
            case 31:
               key = 149;
               break;
            case 32:
               key = 195;
               break;
            case 33:
               key = 110;
               break;
            case 34:
               key = 141;
               break;
            case 35:
               key = 42;
               break;
            case 36:
               key = 114;
               break;
            case 37:
               key = 191;
               break;
            case 38:
               key = 216;
               break;
            case 39:
               key = 241;
               break;
            case 40:
               key = 166;
               break;
            case 41:
               key = 196;
               break;
            case 42:
               key = 113;
               break;
            case 43:
               key = 86;
               break;
            case 44:
               key = 43;
               break;
            case 45:
               key = 75;
               break;
            case 46:
               key = 56;
               break;
            case 47:
               key = 15;
               break;
            case 48:
               key = 193;
               break;
            case 49:
               key = 30;
               break;
            case 50:
               key = 25;
               break;
            case 51:
               key = 234;
               break;
            case 52:
               key = 95;
               break;
            case 53:
               key = 248;
               break;
            case 54:
               key = 211;
               break;
            case 55:
               key = 218;
               break;
            case 56:
               key = 58;
               break;
            case 57:
               key = 214;
               break;
            case 58:
               key = 104;
               break;
            case 59:
               key = 152;
               break;
            case 60:
               key = 60;
               break;
            case 61:
               key = 103;
               break;
            case 62:
               key = 41;
               break;
            case 63:
               key = 21;
               break;
            case 64:
               key = 48;
               break;
            case 65:
               key = 90;
               break;
            case 66:
               key = 254;
               break;
            case 67:
               key = 102;
               break;
            case 68:
               key = 201;
               break;
            case 69:
               key = 39;
               break;
            case 70:
               key = 212;
               break;
            case 71:
               key = 76;
               break;
            case 72:
               key = 31;
               break;
            case 73:
               key = 220;
               break;
            case 74:
               key = 223;
               break;
            case 75:
               key = 17;
               break;
            case 76:
               key = 62;
               break;
            case 77:
               key = 199;
               break;
            case 78:
               key = 163;
               break;
            case 79:
               key = 72;
               break;
            case 80:
               key = 228;
               break;
            case 81:
               key = 5;
               break;
            case 82:
               key = 209;
               break;
            case 83:
               key = 135;
               break;
            case 84:
               key = 47;
               break;
            case 85:
               key = 161;
               break;
            case 86:
               key = 83;
               break;
            case 87:
               key = 19;
               break;
            case 88:
               key = 34;
               break;
            case 89:
               key = 107;
               break;
            case 90:
               key = 179;
               break;
            case 91:
               key = 27;
               break;
            case 92:
               key = 204;
               break;
            case 93:
               key = 200;
               break;
            case 94:
               key = 177;
               break;
            case 95:
               key = 139;
               break;
            case 96:
               key = 12;
               break;
            case 97:
               key = 230;
               break;
            case 98:
               key = 22;
               break;
            case 99:
               key = 80;
               break;
            case 100:
               key = 221;
               break;
            case 101:
               key = 28;
               break;
            case 102:
               key = 240;
               break;
            case 103:
               key = 123;
               break;
            case 104:
               key = 97;
               break;
            case 105:
               key = 194;
               break;
            case 106:
               key = 106;
               break;
            case 107:
               key = 71;
               break;
            case 108:
               key = 127;
               break;
            case 109:
               key = 115;
               break;
            case 110:
               key = 155;
               break;
            case 111:
               key = 151;
               break;
            case 112:
               key = 192;
               break;
            case 113:
               key = 10;
               break;
            case 114:
               key = 170;
               break;
            case 115:
               key = 181;
               break;
            case 116:
               key = 6;
               break;
            case 117:
               key = 150;
               break;
            case 118:
               key = 53;
               break;
            case 119:
               key = 119;
               break;
            case 120:
               key = 227;
               break;
            case 121:
               key = 33;
               break;
            case 122:
               key = 4;
               break;
            case 123:
               key = 126;
               break;
            case 124:
               key = 250;
               break;
            case 125:
               key = 137;
               break;
            case 126:
               key = 130;
               break;
            case 127:
               key = 148;
               break;
            case 128:
               key = 77;
               break;
            case 129:
               key = 29;
               break;
            case 130:
               key = 124;
               break;
            case 131:
               key = 190;
               break;
            case 132:
               key = 93;
               break;
            case 133:
               key = 20;
               break;
            case 134:
               key = 143;
               break;
            case 135:
               key = 235;
               break;
            case 136:
               key = 26;
               break;
            case 137:
               key = 35;
               break;
            case 138:
               key = 85;
               break;
            case 139:
               key = 239;
               break;
            case 140:
               key = 98;
               break;
            case 141:
               key = 96;
               break;
            case 142:
               key = 208;
               break;
            case 143:
               key = 109;
               break;
            case 144:
               key = 122;
               break;
            case 145:
               key = 66;
               break;
            case 146:
               key = 63;
               break;
            case 147:
               key = 99;
               break;
            case 148:
               key = 46;
               break;
            case 149:
               key = 8;
               break;
            case 150:
               key = 9;
               break;
            case 151:
               key = 202;
               break;
            case 152:
               key = 78;
               break;
            case 153:
               key = 117;
               break;
            case 154:
               key = 173;
               break;
            case 155:
               key = 226;
               break;
            case 156:
               key = 157;
               break;
            case 157:
               key = 197;
               break;
            case 158:
               key = 82;
               break;
            case 159:
               key = 183;
               break;
            case 160:
               key = 131;
               break;
            case 161:
               key = 222;
               break;
            case 162:
               key = 145;
               break;
            case 163:
               key = 84;
               break;
            case 164:
               key = 45;
               break;
            case 165:
               key = 238;
               break;
            case 166:
               key = 61;
               break;
            case 167:
               key = 68;
               break;
            case 168:
               key = 18;
               break;
            case 169:
               key = 49;
               break;
            case 170:
               key = 142;
               break;
            case 171:
               key = 11;
               break;
            case 172:
               key = 225;
               break;
            case 173:
               key = 160;
               break;
            case 174:
               key = 16;
               break;
            case 175:
               key = 88;
               break;
            case 176:
               key = 125;
               break;
            case 177:
               key = 182;
               break;
            case 178:
               key = 219;
               break;
            case 179:
               key = 215;
               break;
            case 180:
               key = 50;
               break;
            case 181:
               key = 153;
               break;
            case 182:
               key = 132;
               break;
            case 183:
               key = 189;
               break;
            case 184:
               key = 180;
               break;
            case 185:
               key = 162;
               break;
            case 186:
               key = 156;
               break;
            case 187:
               key = 147;
               break;
            case 188:
               key = 23;
               break;
            case 189:
               key = 7;
               break;
            case 190:
               key = 251;
               break;
            case 191:
               key = 154;
               break;
            case 192:
               key = 146;
               break;
            case 193:
               key = 14;
               break;
            case 194:
               key = 105;
               break;
            case 195:
               key = 70;
               break;
            case 196:
               key = 174;
               break;
            case 197:
               key = 232;
               break;
            case 198:
               key = 87;
               break;
            case 199:
               key = 57;
               break;
            case 200:
               key = 144;
               break;
            case 201:
               key = 65;
               break;
            case 202:
               key = 237;
               break;
            case 203:
               key = 255;
               break;
            case 204:
               key = 224;
               break;
            case 205:
               key = 121;
               break;
            case 206:
               key = 59;
               break;
            case 207:
               key = 178;
               break;
            case 208:
               key = 51;
               break;
            case 209:
               key = 185;
               break;
            case 210:
               key = 74;
               break;
            case 211:
               key = 247;
               break;
            case 212:
               key = 52;
               break;
            case 213:
               key = 118;
               break;
            case 214:
               key = 168;
               break;
            case 215:
               key = 187;
               break;
            case 216:
               key = 186;
               break;
            case 217:
               key = 169;
               break;
            case 218:
               key = 3;
               break;
            case 219:
               key = 111;
               break;
            case 220:
               key = 73;
               break;
            case 221:
               key = 133;
               break;
            case 222:
               key = 229;
               break;
            case 223:
               key = 233;
               break;
            case 224:
               key = 32;
               break;
            case 225:
               key = 172;
               break;
            case 226:
               key = 67;
               break;
            case 227:
               key = 64;
               break;
            case 228:
               key = 13;
               break;
            case 229:
               key = 38;
               break;
            case 230:
               key = 249;
               break;
            case 231:
               key = 176;
               break;
            case 232:
               key = 79;
               break;
            case 233:
               key = 44;
               break;
            case 234:
               key = 184;
               break;
            case 235:
               key = 164;
               break;
            case 236:
               key = 129;
               break;
            case 237:
               key = 243;
               break;
            case 238:
               key = 203;
               break;
            case 239:
               key = 101;
               break;
            case 240:
               key = 94;
               break;
            case 241:
               key = 81;
               break;
            case 242:
               key = 92;
               break;
            case 243:
               key = 120;
               break;
            case 244:
               key = 134;
               break;
            case 245:
               key = 1;
               break;
            case 246:
               key = 242;
               break;
            case 247:
               key = 159;
               break;
            case 248:
               key = 252;
               break;
            case 249:
               key = 217;
               break;
            case 250:
               key = 91;
               break;
            case 251:
               key = 198;
               break;
            case 252:
               key = 253;
               break;
            case 253:
               key = 245;
               break;
            case 254:
               key = 54;
               break;
            default:
               key = 244;
               break;
            }

         int mod1 = (j & 0xFF) - key;
            if (mod1  < 0 ) {
               mod1 += 256;
            }
            j = (((j & 0xFFFF)>>> 8) - key);
            if (j < 0) {
               j += 256;
            }
            for (int cntr = 0; cntr < encodedString.length; cntr++) {
               if (cntr % 2 == 0) {
                  encodedString[cntr] = (char)(encodedString[cntr] ^ (char) mod1);
                  mod1 = (mod1 >>> 3) | (mod1 << 5);
                  mod1 = mod1 ^ encodedString[cntr];
                  mod1 &= 0xFF;
               } else {
                  encodedString[cntr] = (char)(encodedString[cntr] ^ (char) j);
                  char c = (char) (j >>> 3);
                  j = j << 5;
                  j = j | c;
                  j = j ^ encodedString[cntr];
                  j = j & 0xFF;
               }
            }
            decodedStrings[i] = new String(encodedString).intern();
         }
         return decodedStrings[i];
}}
