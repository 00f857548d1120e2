/*
 * One handler edge of a block, linked into a chain that BasicBlock.link builds.
 */
package selrovo;

/**
 * An exception handler of a block: the handler's block, the pool index of
 * the class it catches (0 for any) and the next handler.
 */
class BlockEdge {

    final BasicBlock target;
    final int typeIndex;
    /**
     * Later links come from later exception table entries, since link prepends while walking the
     * table backward.
     */
    final BlockEdge next;

    BlockEdge(BasicBlock target, int typeIndex, BlockEdge next) {
        this.target = target;
        this.typeIndex = typeIndex;
        this.next = next;
    }
}
