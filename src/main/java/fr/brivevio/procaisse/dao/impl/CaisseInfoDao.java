/*
 * Looks up a CaisseInfo by token and records the opening and closing of a register through HQL
 * bulk updates matched by id. Opening writes its date, rounded fund and user and sets ouverte
 * true; closing writes the closing counterparts and sets it false, leaving the opening fields as
 * they were.
 */
package fr.brivevio.procaisse.dao.impl;

import com.telvozo.pos.util.NumericUtils;

import fr.brivevio.procaisse.dao.config.DaoConfig;
import fr.brivevio.procaisse.dao.entities.CaisseInfo;

import org.hibernate.Query;

public class CaisseInfoDao extends DaoConfig<CaisseInfo> {

	@Override
	protected Class<CaisseInfo> classType() {
		return CaisseInfo.class;
	}

	public CaisseInfo findByToken(String token) {
		Query q = s.createQuery("from CaisseInfo c WHERE c.token = :token");
		q.setParameter("token", token);
		// getSingleResult expects exactly one row with this token.
		return (CaisseInfo) q.getSingleResult();
	}

	public int doOpenCaisse(CaisseInfo mCaisseInfo) {
		Query q = s
				.createQuery("UPDATE CaisseInfo SET dateOpen = :dateOpen, fondCaisse = :fondCaisse, ouverte = true, userOpen.id = :user_id WHERE id = :id");
		q.setParameter("dateOpen", mCaisseInfo.getDateOpen());
		q.setParameter("fondCaisse", NumericUtils.round(mCaisseInfo.getFondCaisse()));
		// getUser_open() must not be null, since its id is read here.
		q.setParameter("user_id", mCaisseInfo.getUser_open().getId());
		q.setParameter("id", mCaisseInfo.getId());
		// The count returned is zero when no row has this id.
		int numberOfUpdatedEntities = q.executeUpdate();
		return numberOfUpdatedEntities;
	}

	public int doCloseCaisse(CaisseInfo mCaisseInfo) {
		Query q = s
				.createQuery("UPDATE CaisseInfo SET dateClose = :dateClose, fondClose = :fondClose, ouverte = false,userClose.id = :user_id WHERE id = :id");
		q.setParameter("dateClose", mCaisseInfo.getDateClose());
		q.setParameter("fondClose", NumericUtils.round(mCaisseInfo.getFondClose()));
		q.setParameter("user_id", mCaisseInfo.getUser_close().getId());
		q.setParameter("id", mCaisseInfo.getId());
		int numberOfUpdatedEntities = q.executeUpdate();
		return numberOfUpdatedEntities;
	}
}
