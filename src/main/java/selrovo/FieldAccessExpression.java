/*
 * Rewrites one JVM field-access instruction (getstatic, putstatic, getfield or putfield) into code
 * built from a replacement statement. The constant-pool index after the opcode drives everything:
 * the owner class name, field name and descriptor all come from it. execute resolves the field
 * type, shapes the access as a call with no parameters for reads and one for writes, and builds
 * the new code with a CodeEditor. It then swaps it in for the three bytes of the original
 * instruction.
 */
package selrovo;

public class FieldAccessExpression extends BaseInstruction {
   /**
    * Raw JVM opcode; every static/instance and read/write test below is made against it.
    */
   int opcode;
   private static final String errorMessage = "".intern();

   protected FieldAccessExpression(int pos, InstructionReader reader, Artifact context, MethodInfo method, int opcode) {
      super(pos, reader, context, method);
      this.opcode = opcode;
   }

   @Override
   public Operands getOperands() {
      return super.getOperands();
   }

   @Override
   public int getRegisterCount() {
      return super.getRegisterCount();
   }

   @Override
   public String getInstructionName() {
      return super.getInstructionName();
   }

   public boolean isStaticOpcode() {
      return isStaticFieldOpcode(this.opcode);
   }

   // getstatic or putstatic
   static boolean isStaticFieldOpcode(int opcode) {
      return opcode == 178 || opcode == 179;
   }

   // getfield or getstatic
   public boolean isVirtualInvokeOpcode() {
      // execute treats a true result here as the read path.
      return this.opcode == 180 || this.opcode == 178;
   }

   // putfield or putstatic
   public boolean isInterfaceInvokeOpcode() {
      return this.opcode == 181 || this.opcode == 179;
   }

   private Artifact resolveOwnerClass() throws CompileException {
      // getFieldName yields the constant pool's field class name, so this looks up the class that
      // owns the field.
      return this.context.repository().get(this.getFieldName());
   }

   public String getFieldName() {
      // Field instructions carry a two-byte constant-pool index right after the one-byte opcode,
      // hence offset + 1.
      int constantPoolIndex = this.reader.readU2(this.offset + 1);
      return this.getConstantPool().getFieldClassName(constantPoolIndex);
   }

   public String getFieldDescriptor() {
      int constantPoolIndex = this.reader.readU2(this.offset + 1);
      return this.getConstantPool().getFieldName(constantPoolIndex);
   }

   public FieldRef resolveField() throws CompileException {
      Artifact ownerClass = this.resolveOwnerClass();
      int constantPoolIndex = this.reader.readU2(this.offset + 1);
      ConstantPool pool = this.getConstantPool();
      // Finds the field in its owner by both name and descriptor, so overloaded names with other
      // types don't match.
      return ownerClass.findFieldRef(pool.getFieldName(constantPoolIndex), pool.getFieldDescriptor(constantPoolIndex));
   }

   @Override
   public Artifact[] getParameterTypes() {
      return super.getParameterTypes();
   }

   public String getFieldSignature() {
      int constantPoolIndex = this.reader.readU2(this.offset + 1);
      return this.getConstantPool().getFieldDescriptor(constantPoolIndex);
   }

   @Override
   public void execute(String statement) throws TransformException {
      // The context is prepared before the constant pool and code attribute are read.
      this.context.prepare();
      ConstantPool constantPool = this.getConstantPool();
      int constantPoolIndex = this.reader.readU2(this.offset + 1);
      CodeEditor editor = new CodeEditor(this.context);
      CodeAttribute code = this.reader.codeAttribute();

      try {
         Artifact fieldType = Descriptors.resolveType(constantPool.getFieldDescriptor(constantPoolIndex), this.context.repository());
         boolean isRead = this.isVirtualInvokeOpcode();
         Artifact[] parameterTypes;
         Artifact resultType;
         // a read yields the field's value; a write takes it as the only parameter
         if (isRead) {
            parameterTypes = new Artifact[0];
            resultType = fieldType;
         } else {
            parameterTypes = new Artifact[1];
            parameterTypes[0] = fieldType;
            resultType = Artifact.VOID;
         }

         // New locals start at max locals so the replacement never overwrites locals the method
         // already uses.
         int localSize = code.getMaxLocals();
         editor.beginCall(constantPool.getFieldClassName(constantPoolIndex), parameterTypes, true, localSize, getMethod());
         boolean needsResult = needsResultValue(resultType, statement);
         if (isRead) {
            // Reads always keep the result, because the final load must leave the field value on
            // the stack as the original instruction did.
            needsResult = true;
         }

         // pushReturn gives back the local slot that will hold the result.
         int resultLocal = editor.pushReturn(resultType, needsResult);
         if (isRead) {
            editor.add(new ReplacementCall(resultType, this.opcode, constantPoolIndex, localSize));
         } else {
            editor.add(fieldType);
            editor.add(new ReplacementCast(parameterTypes[0], this.opcode, constantPoolIndex, localSize));
         }

         CodeEmitter builder = editor.build();
         this.emitArguments(parameterTypes, this.isStaticOpcode(), localSize, builder);
         editor.finish(code, this.offset);
         // A void result and a typed result are stored into resultLocal differently; only the
         // typed case pushes a value of resultType first.
         if (needsResult) {
            if (resultType == Artifact.VOID) {
               builder.emit(1);
               builder.emitSize(resultLocal);
            } else {
               builder.push(resultType);
               builder.emitSize(resultLocal, resultType);
            }
         }

         editor.replaceNames(statement);
         if (isRead) {
            // Reloading the stored result restores the stack shape a read instruction is expected
            // to leave.
            builder.emitLoad(resultLocal, resultType);
         }

         // Three bytes cover the opcode plus its two-byte index, the full length of the replaced
         // instruction.
         this.rewrite(this.offset, builder, 3);
      } catch (NotFoundException e) {
         throw new TransformException(e);
      } catch (CompileException e) {
         throw new TransformException(e);
      } catch (FrameException e) {
         // The frame failure is not wrapped; a new exception carries the shared errorMessage
         // instead.
         throw new TransformException(errorMessage);
      }
   }
}
