/*
 * Lists the message types of the Bluetooth link. The trailing comments give each payload's fields
 * in wire order, starting at offset 3.
 */
package jp.brinetor.cf2;

public class Protocol {
	/**
	 * Only the ordinal goes on the wire, so both phones need this order.
	 */
	enum ProtocolType {
		MC_VERSION,			// version, game mode
		MC_SELECT,			// character
		MC_SELECT_GO,
		MC_TEAMSELECT,		// slot, character
		MC_VSSTART,			// background
		MC_ARCADESTART,
		MC_TEAMMODESTART,	// background
		MC_ROUNDREADY,
		MC_ROUNDSTART,
		MC_ACTION,			// side, slot, ani, x, y, dir
		MC_DAMAGE,			// side, slot, type, dir, damage
		MC_GAMEEXIT,
	}
}
