/*
 * Routes mapped model records to one writer per record type and deletes every record tied to an
 * order. The constructor creates all writers once, and each method reuses them. writeEventMap
 * fills a model from a field map and passes it to writeEvent, which picks the writer by the
 * model's runtime type. removeLines looks up the order and its cashier, category, option, option
 * category, item and payment records by user id and order id, then deletes what it found.
 * pushUserInfo builds a user from license data and the app token and stores it through the user
 * writer.
 */
package com.telvozo.keen;

import com.telvozo.keen.pojo.Cashier;
import com.telvozo.keen.pojo.Category;
import com.telvozo.keen.pojo.Option;
import com.telvozo.keen.pojo.OptionCategory;
import com.telvozo.keen.pojo.Order;
import com.telvozo.keen.pojo.OrderItem;
import com.telvozo.keen.pojo.Payment;
import com.telvozo.keen.pojo.User;
import com.telvozo.keen.writer.CashierWriter;
import com.telvozo.keen.writer.CategoryWriter;
import com.telvozo.keen.writer.OptionCategoryWriter;
import com.telvozo.keen.writer.OptionWriter;
import com.telvozo.keen.writer.OrderItemWriter;
import com.telvozo.keen.writer.OrderWriter;
import com.telvozo.keen.writer.PaymentWriter;
import com.telvozo.keen.writer.UserWriter;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.util.ProLogger;
import com.telvozo.pos.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OCassandraObject {

    private UserWriter mUserWriter;
    private OrderWriter mOrderWriter;
    private CashierWriter mCashierWriter;
    private CategoryWriter mCategoryWriter;
    private OptionCategoryWriter mOptionCategoryWriter;
    private OptionWriter mOptionWriter;
    private OrderItemWriter mOrderItemWriter;
    private PaymentWriter mPaymentWriter;


    /**
     * Reads AppLocal.statsHost on every call rather than caching it, so a later change to that
     * field is seen here.
     */
    public String host() {
        return AppLocal.statsHost;
    }

    /**
     * Every writer field is set here, so the other methods can call their writers without null
     * checks on the fields.
     */
    public OCassandraObject() {
        super();

        mUserWriter = new UserWriter();
        mOrderWriter = new OrderWriter();
        mCashierWriter = new CashierWriter();
        mCategoryWriter = new CategoryWriter();
        mOptionCategoryWriter = new OptionCategoryWriter();
        mOptionWriter = new OptionWriter();
        mOrderItemWriter = new OrderItemWriter();
        mPaymentWriter = new PaymentWriter();

    }

    /**
     * Nothing is written when the model is null or when fromMap returns null. A ParseException
     * thrown by writeEvent is caught here, so callers of this method do not receive it from that
     * call.
     */
    public void writeEventMap(MappedModel model, Map<String, Object> params_fields) throws ParseException{

        if (model != null) {
            MappedModel modelFilled = model.fromMap(params_fields);
            if (modelFilled != null) {
                try {
                    writeEvent(modelFilled);
                } catch (ParseException e) {
                }
            }
        }
    }

    /**
     * Order is tested first, then the other types in turn; the first match wins. A model of any
     * type not listed, or a null model, is skipped without error.
     */
    public void writeEvent(MappedModel model) throws ParseException{
        if (model != null) {
            if (model instanceof Order) {
                mOrderWriter.write(model);
            } else if (model instanceof Cashier) {
                mCashierWriter.write(model);
            } else if (model instanceof Category) {
                mCategoryWriter.write(model);
            } else if (model instanceof Option) {
                mOptionWriter.write(model);
            } else if (model instanceof OptionCategory) {
                mOptionCategoryWriter.write(model);
            } else if (model instanceof OrderItem) {
                mOrderItemWriter.write(model);
            } else if (model instanceof Payment) {
                mPaymentWriter.write(model);
            }
        }

    }

    /**
     * All seven lookups run before any delete, so each delete works on records found in that first
     * pass. A lookup that returns null is skipped, and an empty list deletes nothing.
     */
    public int removeLines(String userKeenId, String idOrder) {
        Order mOrder = mOrderWriter.findByIdOrderAndUserKeen(userKeenId, idOrder);
        List<Cashier> mCashier = mCashierWriter.findByIdOrderAndUserKeen(userKeenId, idOrder);
        List<Category> mCategory = mCategoryWriter.findByIdOrderAndUserKeen(userKeenId, idOrder);
        List<Option> mOption = mOptionWriter.findByIdOrderAndUserKeen(userKeenId, idOrder);
        List<OptionCategory> mOptionCategory = mOptionCategoryWriter.findByIdOrderAndUserKeen(userKeenId, idOrder);
        List<OrderItem> mOrderItem = mOrderItemWriter.findByIdOrderAndUserKeen(userKeenId, idOrder);
        List<Payment> mPayment = mPaymentWriter.findByIdOrderAndUserKeen(userKeenId, idOrder);

        // Logs the order found, which is null when no order matched the two ids.
        ProLogger.log("h", mOrder);

        if (mOrder != null) {
            mOrderWriter.delete(mOrder);
        }
        if (mCashier != null) {
            for (Cashier next : mCashier) {
                mCashierWriter.delete(next);
            }
        }

        if (mCategory != null) {
            for (Category next : mCategory) {
                mCategoryWriter.delete(next);
            }
        }
        if (mOption != null) {
            for (Option next : mOption) {
                mOptionWriter.delete(next);
            }
        }
        if (mOptionCategory != null) {
            for (OptionCategory next : mOptionCategory) {
                mOptionCategoryWriter.delete(next);
            }
        }
        if (mOrderItem != null) {
            for (OrderItem next : mOrderItem) {
                mOrderItemWriter.delete(next);
            }
        }
        if (mPayment != null) {
            for (Payment next : mPayment) {
                mPaymentWriter.delete(next);
            }
        }

        // Returns 0 whatever was found or deleted, so callers cannot tell from the result how many
        // records were removed.
        return 0;
    }

    /**
     * Returns the user that the user writer's find yields, unchanged.
     */
    public User readUserInfo() {
        User mUser = mUserWriter.find();
        return mUser;
    }


    public User pushUserInfo() {
        User mUser = new User();

        // The keen id comes from StringUtils.getToken, while the pos token on the next lines comes
        // from AppLocal.token.
        mUser.setKeen_id(StringUtils.getToken());
        mUser.setEmail(AppLocal.licenseText.getUserEMail());
        mUser.setCompany(AppLocal.licenseText.getUserCompany());
        mUser.setFull_name(AppLocal.licenseText.getUserFullName());
        mUser.setActivation_id(AppLocal.licenseText.getActivationID());
        mUser.setLicence_id(AppLocal.licenseText.getLicenseID());
        mUser.setPos_token(AppLocal.token);
        // The timestamp is the current time in milliseconds since the epoch.
        mUser.setTimestamp(new Date().getTime());

        // The user is written before it is returned, so the caller receives the same object that
        // was stored.
        mUserWriter.write(mUser);

        return mUser;
    }
}
