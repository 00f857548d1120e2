package selrovo;

public class FieldAccessExpression extends BaseInstruction {
   int opcode;
   private static final String errorMessage = "".intern();

   protected FieldAccessExpression(int pos, InstructionReader steps, Artifact knownSteps, MethodInfo knownStack, int opcode) {
      super(pos, steps, knownSteps, knownStack);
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
      return isStaticInvokeOpcode(this.opcode);
   }

   // getstatic or putstatic
   static boolean isStaticInvokeOpcode(int opcode) {
      return opcode == 178 || opcode == 179;
   }

   // getfield or getstatic
   public boolean isVirtualInvokeOpcode() {
      return this.opcode == 180 || this.opcode == 178;
   }

   // putfield or putstatic
   public boolean isInterfaceInvokeOpcode() {
      return this.opcode == 181 || this.opcode == 179;
   }

   private Artifact resolveOwnerClass() throws CompileException {
      return this.context.repository().get(this.getFieldName());
   }

   public String getFieldName() {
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
   public void execute(String methodInfo) throws TransformException {
      this.context.prepare();
      ConstantPool constantPool = this.getConstantPool();
      int constantPoolIndex = this.reader.readU2(this.offset + 1);
      CodeEditor editor = new CodeEditor(this.context);
      CodeAttribute code = this.reader.codeAttribute();

      try {
         Artifact result = Descriptors.resolveType(constantPool.getFieldDescriptor(constantPoolIndex), this.context.repository());
         boolean needsThisClass = this.isVirtualInvokeOpcode();
         Artifact[] parameterTypes;
         Artifact thisParameter;
         // a read yields the field's value; a write takes it as the only parameter
         if (needsThisClass) {
            parameterTypes = new Artifact[0];
            thisParameter = result;
         } else {
            parameterTypes = new Artifact[1];
            parameterTypes[0] = result;
            thisParameter = Artifact.VOID;
         }

         int localSize = code.getMaxLocals();
         editor.beginCall(constantPool.getFieldClassName(constantPoolIndex), parameterTypes, true, localSize, getMethod());
         boolean isVoid = needsResultValue(thisParameter, methodInfo);
         if (needsThisClass) {
            isVoid = true;
         }

         int parameterCount = editor.pushReturn(thisParameter, isVoid);
         if (needsThisClass) {
            editor.add(new ReplacementCall(thisParameter, this.opcode, constantPoolIndex, localSize));
         } else {
            editor.add(result);
            editor.add(new ReplacementCast(parameterTypes[0], this.opcode, constantPoolIndex, localSize));
         }

         CodeEmitter builder = editor.build();
         this.emitArguments(parameterTypes, this.isStaticOpcode(), localSize, builder);
         editor.finish(code, this.offset);
         if (isVoid) {
            if (thisParameter == Artifact.VOID) {
               builder.emit(1);
               builder.emitSize(parameterCount);
            } else {
               builder.push(thisParameter);
               builder.emitSize(parameterCount, thisParameter);
            }
         }

         editor.replaceNames(methodInfo);
         if (needsThisClass) {
            builder.emitLoad(parameterCount, thisParameter);
         }

         this.rewrite(this.offset, builder, 3);
      } catch (NotFoundException e) {
         throw new TransformException(e);
      } catch (CompileException e) {
         throw new TransformException(e);
      } catch (FrameException e) {
         throw new TransformException(errorMessage);
      }
   }
}
