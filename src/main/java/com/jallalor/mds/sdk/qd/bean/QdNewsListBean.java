/*
 * Read-only shape of a paged order-list reply, mirrored as nested static classes: result and
 * message at the top, then data with a total count and one ListBean per order. Each ListBean holds
 * an order number, service codes, city and times, plus bidding, vehicle and address sub-objects.
 */
package com.jallalor.mds.sdk.qd.bean;

import java.util.List;

public class QdNewsListBean {
    private String result;
    private String message;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Primitive fields read 0 when the JSON leaves them out, while object and list fields read
         * null.
         */
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String orderNumber;
            /**
             * serviceModule is an int here but a String in OpenParams, so convert between them by
             * hand.
             */
            private int serviceModule;
            private int serviceMode;
            private int offerCount;
            private String city;
            /**
             * The three times are raw longs whose unit the reply decides; nothing here converts
             * them.
             */
            private long createTime;
            private long expireTime;
            private long nowTime;
            /**
             * Sub-objects are null when the reply leaves them out, so check before calling their
             * getters.
             */
            private BiddingItemBean biddingItem;
            private VehicleInfoBean vehicleInfo;
            private AddressInfoBean addressInfo;

            public String getOrderNumber() {
                return orderNumber;
            }

            public int getServiceModule() {
                return serviceModule;
            }

            public int getServiceMode() {
                return serviceMode;
            }

            public int getOfferCount() {
                return offerCount;
            }

            public String getCity() {
                return city;
            }

            public long getCreateTime() {
                return createTime;
            }

            public long getExpireTime() {
                return expireTime;
            }

            public long getNowTime() {
                return nowTime;
            }

            public BiddingItemBean getBiddingItem() {
                return biddingItem;
            }

            public VehicleInfoBean getVehicleInfo() {
                return vehicleInfo;
            }

            public AddressInfoBean getAddressInfo() {
                return addressInfo;
            }

            public static class BiddingItemBean {
                private String type;
                private String title;
                private String name;
                private String image;
                /**
                 * price is text, so parse it before doing arithmetic; nothing here catches a
                 * malformed value.
                 */
                private String price;

                public String getType() {
                    return type;
                }

                public String getTitle() {
                    return title;
                }

                public String getName() {
                    return name;
                }

                public String getImage() {
                    return image;
                }

                public String getPrice() {
                    return price;
                }
            }

            public static class VehicleInfoBean {
                private String plateNum;
                private String vehicleName;

                public String getPlateNum() {
                    return plateNum;
                }

                public String getVehicleName() {
                    return vehicleName;
                }
            }

            public static class AddressInfoBean {
                /**
                 * Coordinates arrive as strings, and Double.parseDouble throws on empty or missing
                 * text, so check them first.
                 */
                private String longitude;
                private String latitude;

                public String getLongitude() {
                    return longitude;
                }

                public String getLatitude() {
                    return latitude;
                }
            }
        }
    }
}
